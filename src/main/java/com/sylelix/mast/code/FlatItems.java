package com.sylelix.mast.code;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.lang.Cleaner;
import com.sylelix.lang.StringUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;

/**
 * The flat items implementation.
 */
public class FlatItems implements Items
{
	public FlatItems(Catalog catalog, Item[] items)
	{
		// assign catalog and items
		_catalog = catalog;
		_items = items;

		// create the hash map for code
		_map = new HashMap();
		// create the groups hashtable
		_groups = new HashMap();
		// create the thml style buffer.
		_htmls = new HashMap();

		// initialize the map
		if (items == null)
		{
			return;
		}
		for (int i = 0, count = items.length; i < count; i++)
		{
			// The code is the map key. A duplicate code replaces the earlier item here, but both
			// stay in the items array, so size() and iteration count both.
			_map.put(items[i].getCode(), items[i]);
			//put items with its groupId info into groups hashtable
			parseGroups(items[i]);
		}
	}

	public void clear()
	{
		// first clear the map
		Cleaner.clean(_map);
		Cleaner.clean(_groups);
		Cleaner.clean(_htmls);
		// nullify the elements
		_items = null;
		_catalog = null;
	}

	public void createHint(HintCreator creator)
	{
		if (_items == null)
		{
			return;
		}
		// desend hint for pinyin code.
		for (int i = 0, count = _items.length; i < count; i++)
		{
			// Hints that are already set are kept. Only null or empty hints are generated.
			if ((_items[i].getHint() == null) || (_items[i].getHint().length() == 0))
			{
				_items[i].setHint(creator.generateHint(_items[i]));
			}
		}
	}

	public Item findItemByCode(String code)
	{
		if ((code == null) || (code.length() == 0))
		{
			// A null or empty code returns EMPTY_ITEM without logging. A code that is not found
			// logs a warning.
			return Item.EMPTY_ITEM;
		}
		try
		{
			Item item = (Item) _map.get(code);
			if (item == null)
			{
				StringBuffer temp = new StringBuffer();
				temp.append(code);
				temp.append(" not exists in ");
				temp.append(_catalog.getName());
				temp.append("[");
				temp.append(_catalog.getCatalogid());
				temp.append("].");
				this.log(temp.toString(), null);
				return Item.EMPTY_ITEM;
			}

			return item;
		}
		catch (Throwable t)
		{
			// Any failure during lookup is logged as an error and answered with EMPTY_ITEM instead
			// of being thrown.
			StringBuffer temp = new StringBuffer();
			temp.append("Find ");
			temp.append(code);
			temp.append(" from ");
			temp.append(_catalog.getName());
			temp.append("[");
			temp.append(_catalog.getCatalogid());
			temp.append("].");

			this.log(temp.toString(), t);
			return Item.EMPTY_ITEM;
		}
	}

	public Catalog getCatalog()
	{
		return _catalog;
	}

	/**
	 * A flat catalog has no hierarchy, so children, parents and top are always empty.
	 */
	public Item[] getChildren(String code, boolean recursion)
	{
		return new Item[0];
	}

	public Item[] getItemsByGroup(String groupid)
	{
		if(groupid==null)return new Item[0];
		
		// Returns the stored group array itself, so changes a caller makes to it change the group.
		Item[] items = (Item[]) _groups.get(groupid);
		if(items==null)return new Item[0];
		return items;
	}

	public Item[] getParent(String code, boolean recursion)
	{
		return new Item[0];
	}

	public Node[] getTop()
	{
		return new Node[0];
	}

	public Iterator iterator()
	{
		return new IteratorImpl();
	}

	public int size()
	{
		return ((_items == null) ? 0 : _items.length);
	}

	public void setLog(Log log)
	{
		_log = log;
	}

	private class IteratorImpl implements Iterator
	{
		public boolean hasNext()
		{
			if (_items == null)
			{
				return false;
			}

			return (_index < _items.length) ? true : false;
		}

		public Object next()
		{
			return _items[_index++];
		}

		public void remove()
		{
			throw new UnsupportedOperationException("Remove method is unsupported.");
		}

		private int _index = 0;
	}

	public String toHtml(ToHtmlStyle style){
		
		Assert.notNull(style,"style");
		
		// the rendered html is cached per style class
		String content=(String)_htmls.get(style.getClass());
		// The cache key is the style's class, not the instance, so two differently set up styles
		// of one class share the first result. Nothing invalidates the cache because reload
		// replaces the whole object.
		if(content!=null)return content;
		
		content=style.style(this);
		_htmls.put(style.getClass(),content);
					
		return content;
	}
	
	/**
	 * Called by garbage collect.
	 */
	public void finalize() throws Throwable
	{
		this.clear();
		super.finalize();
	}

	/**
	 * put one item with its groupids into the hashtable named groups
	 * @param item
	 */
	protected void parseGroups(Item item)
	{
		String groupids=item.getGroups();
		if(groupids == null || groupids.trim().length()==0 ){
			return;
		}
		// Group ids may be separated by ASCII or full-width commas and semicolons, so "a,b；c" puts
		// the item in groups a, b and c.
		String[] tgroupids = StringUtil.split(groupids.trim(),",;\uff0c\uff1b");
		if(tgroupids==null || tgroupids.length==0)return;
		for(int i=0,len=tgroupids.length;i<len;i++){
			String trimedGid=tgroupids[i].trim();
			Item[] items=(Item[])_groups.get(trimedGid);
			// A group id repeated in one item lists that item twice in the group.
			items=(Item[])ArrayUtil.addElement(items,item,Item.class);
			_groups.put(trimedGid,items);
		}
	}

	protected void log(String msg, Throwable t)
	{
		// Nothing is logged until setLog has been called.
		if (_log == null)
		{
			return;
		}
		if (t != null)
		{
			_log.error(msg, t);
		}
		else
		{
			_log.warn(msg);
		}
	}
	
	/** the catalog */
	protected Catalog _catalog = null;
	/** the items */
	protected Item[] _items = null;
	/** the map holds items */
	protected HashMap _map = null;
	/**
	 * the groups hashtable that contians all items with its groupid info.key is its groupid and value is its corresponding items.
	 */
	protected HashMap _groups = null;
	protected HashMap _htmls = null;
	/** the log instance */
	protected Log _log = null;
}
