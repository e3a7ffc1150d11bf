/*
 * Turns a DOM tree back into an object. The constructor picks the root element and builds the root
 * Name from its tag, the given namespace and an optional class name. decode passes that name, the
 * element and the context to DecoderFactory and returns whatever the chosen decoder yields. The
 * inner Context carries the name delegate, value handler, missing-type flag and an id-to-object
 * table that ReferenceDecoder reads to resolve references.
 */
package com.sylelix.lang.endec.xml;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.lang.endec.CachedNameDelegate;
import com.sylelix.lang.endec.Decoder;
import com.sylelix.lang.endec.DefaultHandler;
import com.sylelix.lang.endec.EndecException;
import com.sylelix.lang.endec.Handler;
import com.sylelix.lang.endec.Name;
import com.sylelix.lang.endec.NameBean;
import com.sylelix.lang.endec.NameDelegate;
import com.sylelix.lang.reflect.TypeUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 本类是xml解析的总入口。
 * 使用的方法是：<BR/>
 * <CODE>XMLDecoder decoder = new XMLDecoder(node, className, namespace);</CODE><BR/>
 * <CODE>Object obj = decoder.decode();</CODE><BR/>
 * 
 */
public class XMLDecoder implements Decoder
{
	public XMLDecoder(Node node, String className, String namespace) throws ClassNotFoundException
	{
		Assert.notNull(node, "node");

		// A Document is reduced to its document element; any other node must be an Element, or the
		// cast throws ClassCastException.
		if(node instanceof Document)
		{
			_root = ((Document)node).getDocumentElement();
		}
		else
		{
			_root = (Element)node;
		}

		NameBean name = new NameBean();
		name.setName(_root.getNodeName());
		// getLocalName is null for nodes built without namespace awareness, so the full tag name
		// is used instead.
		name.setLocalName(_root.getLocalName() != null ? _root.getLocalName() : _root.getNodeName());
		name.setNamespace(namespace);
		// A null class name leaves the root type unset, so the decoders have to work it out
		// themselves.
		name.setType(className == null ? null : TypeUtil.getType(className));
		name.setAttribute(false);
		name.setWriteType(false);
		name.setHandler(null);
		name.setElement(null);

		_name = name;
		_context = new Context();
	}

	public NameBean getName()
	{
		return _name;
	}

	public DecodeContext getContext()
	{
		return _context;
	}

	public Object decode() throws EndecException
	{
		Decoder dec = DecoderFactory.createDecoder(_name, _root, getContext());

		return dec.decode();
	}

	private NameBean _name;
	private Element _root;
	private Context _context;

	private class Context implements DecodeContext
	{
		public boolean isIgnoreTypeMissing()
		{
			return _ignoreTypeMissing;
		}

		public void setIgnoreTypeMissing(boolean ignoreTypeMissing)
		{
			_ignoreTypeMissing = ignoreTypeMissing;
		}

		/**
		 * Example: namespace "ns" and local name "item" give "ns:item"; a null or empty namespace
		 * gives just "item".
		 */
		public String getQuanifiedName(Name name)
		{
			if(name == null)
			{
				return null;
			}
			if(name.getNamespace() != null && name.getNamespace().length() > 0)
			{
				return new StringBuffer(name.getNamespace()).append(":").append(name.getLocalName()).toString();
			}
			else
			{
				return name.getLocalName();
			}
		}

		/**
		 * Duplicate ids are all appended, but getReference stops at the first match, so the
		 * earliest value registered for an id wins.
		 */
		public void setReference(String id, Object value)
		{
			Item item = new Item();
			item.id = id;
			item.value = value;
			_items = (Item[])ArrayUtil.addElement(_items, item, Item.class);
		}

		/**
		 * Linear scan over the registered items; an unknown id, or an empty table, yields null.
		 */
		public Object getReference(String id)
		{
			if(_items == null)
			{
				return null;
			}
			Item[] items = _items;
			int len = items.length;
			for(int i = 0; i < len; i++)
			{
				if(id.equals(items[i].id))
				{
					return items[i].value;
				}
			}

			return null;
		}

		public Object deserialize(String value, Name name)
		{
			return _handler.deserialize(value, name);
		}

		public NameDelegate getNameDelegate()
		{
			return _nameDelegate;
		}

		/**
		 * A null argument is ignored and the current delegate kept.
		 */
		public void setNameDelegate(NameDelegate nameDelegate)
		{
			if(nameDelegate == null)
			{
				return;
			}
			_nameDelegate = nameDelegate;
		}

		public void clear()
		{
		}

		private NameDelegate _nameDelegate = CachedNameDelegate.getInstance();
		private Handler _handler = new DefaultHandler();
		private Item[] _items;
		private boolean _ignoreTypeMissing = false;

		private class Item
		{
			private String id;
			private Object value;
		}
	}
}
