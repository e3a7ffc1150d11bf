package com.sylelix.mast.code;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.LogFactory;

import java.util.Iterator;

import org.apache.commons.logging.Log;

/**
 * Represents a code library that contains code and its description information.
 * When a code library is created, user must specify a set of {@link Catalog}
 * and a library name; <code>init()</code> loads all catalogs.
 * If you want to reload one catalog <code>reload(String catalogid)</code>
 * can be used instead of reloading the whole library. Following example demonstrates
 * how to create a library and load all catalogs.
 * <pre>
 * <code>
 * CodeLibrary codelib = new CodeLibrary(catalogs, "code-library");
 * codelib.init();
 * </code>
 * </pre>
 */
public class CodeLibrary
{
	protected Log LOG;

	/**
	 * Construct one library with spec catalogs.
	 * 
	 */
	public CodeLibrary(Catalogs catalogs, String name)
	{
		_catalogs = catalogs;
		_name = name;
		_initiated = false;
		// The logger name carries the library name, e.g.
		// "com.sylelix.mast.code.CodeLibrary[code-library]", so messages from several libraries can
		// be told apart.
		LOG=LogFactory.getLog(CodeLibrary.class.getName()+"["+name+"]");
	}

	/**
	 * Get the catalogs.
	 * 
	 * 
	 */
	public Catalogs getCatalogs()
	{
		return _catalogs;
	}

	/**
	 * Get library name.
	 * 
	 * 
	 */
	public String getName()
	{
		return _name;
	}

	/**
	 * Tell if this library had been initiated.
	 * 
	 */
	public boolean isInitiated()
	{
		return _initiated;
	}

	/**
	 * Initiate the library; does nothing if it is already initiated.
	 * @throws CodeException
	 * 
	 */
	public void init() throws CodeException
	{
		// A second call loads nothing. Use reload() to re-read storage.
		if (isInitiated())
		{
			return;
		}

		// create catalog items reference
		loadLibrary(getName() + " has been initiated.");
		// initiate the library
		_initiated = true;
	}

	/**
	 * Reload the library.
	 * @throws CodeException
	 * 
	 */
	public synchronized void reload() throws CodeException
	{
		// do close first
		this.close();

		// create catalog items reference
		loadLibrary(getName() + " has been reloaded.");

		// Reached only if loadLibrary did not throw. On failure close() has already dropped the
		// old buffer and the flag stays false.
		_initiated = true;
	}

	/**
	 * Close the current library.
	 * 
	 * 
	 */
	public synchronized void close()
	{
		if (_buffer != null)
		{
			int i = 0;
			for (int count = _buffer.length; i < count; i++)
			{
				if (_buffer[i] == null)
				{
					continue;
				}
				_buffer[i].clear();
			}
		}
		_buffer = null;
		_initiated = false;
	}

	/**
	 * Reload the spec catalog;
	 * 
	 * @param catalogid
	 * @throws CodeException
	 * 
	 */
	public synchronized void reload(final String catalogid) throws CodeException
	{
		// Before init or after close there is nothing to reload, so the call is ignored.
		if (_buffer == null)
		{
			return;
		}

		// find out the catalog and reload it
		for (int i = 0, count = _buffer.length; i < count; i++)
		{
			if (_buffer[i] == null)
			{
				continue;
			}
			// Only the first matching slot is replaced. Its existing Catalog object is reused, so
			// the catalog definition is not re-read from the catalogs.
			if (_buffer[i].getCatalog().getCatalogid().equals(catalogid))
			{
				// create hint creator instance
				HintCreator creator = new PinyinHintCreator();
				// load data into buffer using storage
				Catalog catalog = _buffer[i].getCatalog();
				Storage storage = _catalogs.getStorageFactory(catalog.getCatalogid()).createStorage(catalog);
				Item[] items = storage.load();
				// A catalog with no hierarchy becomes FlatItems and otherwise TreeItems, as in
				// loadLibrary and addCatalog.
				if (catalog.getHiberarchy() == null)
				{
					_buffer[i] = new FlatItems(catalog, items);
				}
				else
				{
					_buffer[i] = new TreeItems(catalog, items);
				}
				_buffer[i].setLog(LOG);
				_buffer[i].createHint(creator);
				return;
			}
		}

	}

	/**
	 * Store one item into data source with specified catalog.
	 * 
	 * @param catalogid the catalog id
	 * @param oldcode the old code
	 * @param item  the item which holds the new code
	 * @return the result of the storage, or false if the catalog is not found
	 * @throws CodeException
	 * 
	 */
	public boolean storeItem(final String catalogid, final String oldcode, Item item)
		throws CodeException
	{
		// Returns false without touching storage when the catalog is not loaded, which includes
		// before init and after close.
		Items items = getItems(catalogid);
		if (items == null)
		{
			return false;
		}
		// get catalog
		Catalog catalog = items.getCatalog();
		// do store
		Storage storage = _catalogs.getStorageFactory(catalog.getCatalogid())
								   .createStorage(catalog);
		// Storage is written first and the catalog is then reloaded from it, so memory shows what
		// storage holds rather than the passed item. A reload failure throws instead of returning
		// the result.
		boolean ret = storage.store(oldcode, item);
		// reload the catalog
		this.reload(catalogid);
		// do return
		return ret;
	}

	/**
	 * Add one item into the specified catalog.
	 * 
	 * @param catalogid
	 * @param item
	 * @return the result of the storage, or false if the catalog is not found
	 * @throws CodeException
	 * 
	 */
	public boolean addItem(final String catalogid, Item item)
		throws CodeException
	{
		Items items = getItems(catalogid);
		if (items == null)
		{
			return false;
		}

		// get catalog
		Catalog catalog = items.getCatalog();
		// do add
		Storage storage = _catalogs.getStorageFactory(catalog.getCatalogid())
								   .createStorage(catalog);
		boolean ret = storage.add(item);
		// reload catalog
		this.reload(catalogid);
		// do return
		return ret;
	}

	/**
	 * Remove one item from the specified catalog.
	 * 
	 * @param catalogid
	 * @param item
	 * @return the result of the storage, or false if the catalog is not found
	 * @throws CodeException
	 * 
	 */
	public boolean removeItem(final String catalogid, Item item)
		throws CodeException
	{
		Items items = getItems(catalogid);
		if (items == null)
		{
			return false;
		}

		// get catalog
		Catalog catalog = items.getCatalog();
		// do remove
		Storage storage = _catalogs.getStorageFactory(catalog.getCatalogid())
								   .createStorage(catalog);
		boolean ret = storage.remove(item);
		// reload catalog
		this.reload(catalogid);
		// do return
		return ret;
	}

	/**
	 * Find the items with catalog id.
	 * 
	 * @param catalogid
	 * @return Items
	 * 
	 */
	public Items getItems(final String catalogid)
	{
		if ((catalogid == null) || (_buffer == null))
		{
			return null;
		}
		for (int i = 0, count = _buffer.length; i < count; i++)
		{
			if (_buffer[i] == null)
			{
				continue;
			}
			if (catalogid.equals(_buffer[i].getCatalog().getCatalogid()))
			{
				return _buffer[i];
			}
		}
		return null;
	}

	/**
	 * Get one iterator to iterate all items.
	 * 
	 */
	public Iterator iterator()
	{
		return new IteratorImpl();
	}

	/**
	 * Find specified item with catalog id and code.
	 * 
	 * @see Item#INVALID_ITEM
	 * @param catalogid
	 * @param code
	 * @return Item
	 * 
	 */
	public Item findItemByCode(final String catalogid, final String code)
	{
		Items items = this.getItems(catalogid);
		if (items == null)
		{
			// An unknown catalog yields INVALID_ITEM, while an unknown code in a known flat
			// catalog yields EMPTY_ITEM, so callers can tell the two apart.
			return Item.INVALID_ITEM;
		}
		return items.findItemByCode(code);
	}

	/**
	 * Get code description information with spec catalog and code.
	 * 
	 * @param catalogid
	 * @param code
	 * @return the composite text if present, otherwise the info text
	 * 
	 */
	public String interpretCode(String catalogid, String code)
	{
		Item item = findItemByCode(catalogid, code);
		// The composite text wins only when it is non-empty. Otherwise the info is returned, which
		// may itself be null.
		if ((item.getComposite() != null) && (item.getComposite().length() > 0))
		{
			return item.getComposite();
		}
		return item.getInfo();
	}

	/**
	 * Remove a catalog.
	 * 
	 * @param catalogid
	 * @throws CodeException 
	 * 
	 */
	synchronized public void removeCatalog(final String catalogid) throws CodeException
	{
		if ((catalogid == null) || (catalogid.length() == 0))
		{
			return;
		}
		if (_buffer == null)
		{
			return;
		}

		// find out the catalog and remove it
		for (int i = 0, count = _buffer.length; i < count; i++)
		{
			if (_buffer[i] == null)
			{
				continue;
			}
			if (_buffer[i].getCatalog().getCatalogid().equals(catalogid))
			{
				// remove it from catalogs
				if (_catalogs.removeCatalog(_buffer[i].getCatalog(), true))
				{
					// remove data in catalog
					_buffer = (Items[]) ArrayUtil.removeElement(_buffer, i, Items.class);
				}
				// Stops at the first match either way. The slot stays if the catalogs refused the
				// removal. Passing true also destroys the catalog's storage.
				return;
			}
		}
	}

	/**
	 * Add a catalog.
	 * 
	 * @param cat
	 * @throws CodeException 
	 * 
	 */
	synchronized public void addCatalog(Catalog cat)
		throws CodeException
	{
		if ((cat == null) || (cat.getCatalogid() == null))
		{
			return;
		}
		//add catalog to catalogs
		_catalogs.addCatalog(cat);

		//create items for catalog
		Storage storage = _catalogs.getStorageFactory(cat.getCatalogid()).createStorage(cat);
		HintCreator creator = new PinyinHintCreator();
		// The catalog is already registered and stored at this point. If this load throws, it
		// stays registered but gets no buffer slot.
		Item[] items = storage.load();
		Items its = null;
		if (cat.getHiberarchy() == null)
		{
			its = new FlatItems(cat, items);
		}
		else
		{
			its = new TreeItems(cat, items);
		}
		its.setLog(LOG);
		its.createHint(creator);

		//append new items to buffer
		_buffer = (Items[]) ArrayUtil.addElement(_buffer, its, Items.class);
	}

	/**
	 * Load all catalogs.
	 * @throws CodeException
	 * 
	 */
	synchronized protected void loadLibrary(String msg) throws CodeException
	{
		Catalog[] cs = _catalogs.getCatalogs();
		int count = cs.length;
		// The array is sized to the catalogs before any storage loads. If a load throws partway,
		// the remaining slots stay null, which is why every scan skips null slots. Slots match the
		// catalog order only here, because addCatalog and removeCatalog later change each array on
		// its own.
		_buffer = new Items[count];

		// create hint creator
		HintCreator creator = new PinyinHintCreator();

		// load catalog
		for (int i = 0; i < count; i++)
		{
			// load data into buffer
			Storage storage = _catalogs.getStorageFactory(cs[i].getCatalogid()).createStorage(cs[i]);
			Item[] items = storage.load();
			if (cs[i].getHiberarchy() == null)
			{
				_buffer[i] = new FlatItems(cs[i], items);
			}
			else
			{
				_buffer[i] = new TreeItems(cs[i], items);
			}

			_buffer[i].setLog(LOG);
			// desend hint for pinyin code.
			_buffer[i].createHint(creator);
		}

		LOG.info(msg);
	}

	/**
	 * Clears every loaded Items when the library is collected.
	 */
	public void finalize() throws Throwable
	{
		this.close();
		super.finalize();
	}

	private class IteratorImpl implements Iterator
	{
		public boolean hasNext()
		{
			if (_buffer == null)
			{
				return false;
			}

			// Reads the live buffer, so next() may return null slots. After close it reports no
			// more elements.
			return (_index < _buffer.length) ? true : false;
		}

		public Object next()
		{
			return _buffer[_index++];
		}

		public void remove()
		{
			throw new UnsupportedOperationException(
				"Remove method is unsupported.");
		}

		private int _index = 0;
	}

	/** the catalogs */
	private Catalogs _catalogs = null;
	/** the name */
	private String _name = null;
	/** the initiated flag */
	private boolean _initiated = false;
	/** the items array buffered */
	private Items[] _buffer = null;
}
