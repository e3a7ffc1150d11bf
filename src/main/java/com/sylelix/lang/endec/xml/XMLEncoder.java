/*
 * Writes an object graph as an XML document to an output stream. The constructor fixes the root
 * element name. encode sets the root type from the object, then writes the XML declaration,
 * optional remark text and the node tree from EncodeNodeFactory, with the optional namespace
 * declaration on the root. The inner Context holds formatting settings, the name delegate, the id
 * generator and the serialization handler. It also records encoded nodes, so ReferenceNode can
 * point back to an earlier node through getNode. Settings are changed through getContext before
 * calling encode.
 */
package com.sylelix.lang.endec.xml;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.lang.endec.CachedNameDelegate;
import com.sylelix.lang.endec.DefaultHandler;
import com.sylelix.lang.endec.Encoder;
import com.sylelix.lang.endec.EndecException;
import com.sylelix.lang.endec.Handler;
import com.sylelix.lang.endec.IDGenerator;
import com.sylelix.lang.endec.IdentifierIDGenerator;
import com.sylelix.lang.endec.Name;
import com.sylelix.lang.endec.NameBean;
import com.sylelix.lang.endec.NameDelegate;
import com.sylelix.lang.reflect.TypeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 本类是xml封装的总入口。
 * <ul>
 * <li>在进行xml编码的过程中，会记录已编码的JAVA对象，重复出现的对象可以用idref引用；</li>
 * <li>编码失败时抛出XMLEncodeException异常，并在context中记录根节点名。</li>
 * </ul>
 * 使用的方法是：<BR/>
 * <CODE>XMLEncoder encoder = new XMLEncoder(out, localName, namespace);</CODE><BR/>
 * <CODE>encoder.encode(obj);</CODE>
 */
public class XMLEncoder implements Encoder
{
	/**
	 * The root type is left null here and filled in from the object on each encode call.
	 */
	public XMLEncoder(OutputStream out, String localName, String namespace)
	{
		Assert.notNull(out, "out");
		Assert.notNull(localName, "localName");

		NameBean name = new NameBean();
		name.setName(localName);
		name.setLocalName(localName);
		name.setNamespace(namespace);
		name.setType(null);
		name.setAttribute(false);
		name.setWriteType(false);
		name.setHandler(null);
		name.setElement(null);

		_out = out;
		_root = name;
		_context = new Context();
	}

	public String getRemarkAndInstruction()
	{
		return _remarkAndInstruction;
	}

	public void setRemarkAndInstruction(String remarkAndInstruction)
	{
		_remarkAndInstruction = remarkAndInstruction;
	}

	public String getNsdeclaration()
	{
		return _nsdeclaration;
	}

	public void setNsdeclaration(String nsdeclaration)
	{
		_nsdeclaration = nsdeclaration;
	}

	public EncodeContext getContext()
	{
		return _context;
	}

	public NameBean getRoot()
	{
		return _root;
	}

	public void encode(Object obj) throws EndecException
	{
		Writer writer = null;
		// All output goes to this in-memory buffer first and reaches _out only after the whole
		// tree is written, so a failure part way through writes nothing to the stream.
		ByteArrayOutputStream buf = new ByteArrayOutputStream(1024);

		try
		{
			_root.setType(TypeUtil.typeFor(obj));

			// With no encoding set, the writer uses the platform default charset and the
			// declaration omits the encoding attribute.
			if(getContext().getEncoding() == null || getContext().getEncoding().length() == 0)
			{
				writer = new OutputStreamWriter(buf);

				writer.write("<?xml version=\"1.0\"?>");
			}
			else
			{
				writer = new OutputStreamWriter(buf, getContext().getEncoding());

				writer.write(new StringBuffer("<?xml version=\"1.0\" encoding=\"").append(getContext().getEncoding()).append("\"?>").toString());
			}
			// A null line end means no break after the declaration or the remark.
			if(getContext().getEol() != null)
			{
				writer.write(getContext().getEol());
			}
			if(getRemarkAndInstruction() != null)
			{
				writer.write(getRemarkAndInstruction());
				if(getContext().getEol() != null)
				{
					writer.write(getContext().getEol());
				}
			}

			// The root node starts at level 0, so it gets no indentation.
			EncodeNode node = EncodeNodeFactory.createEncodeNode(getRoot(), 0, obj, getContext());
			node.setNsdeclaration(getNsdeclaration());
			node.toString(writer);
			writer.flush();

			_out.write(buf.toByteArray());
			_out.flush();
		}
		catch(XMLEncodeException e)
		{
			throw e;
		}
		catch(Throwable t)
		{
			XMLEncodeException e = new XMLEncodeException("encode xml", t);
			e.context().add("root", getRoot());

			throw e;
		}
		finally
		{
			// Only the writer over the buffer is closed here; _out is flushed but left open for
			// the caller.
			if(writer != null)
			try
			{
				writer.close();
			}
			catch(IOException ignore)
			{
			}
		}
	}

	private NameBean _root;
	private Context _context;
	private OutputStream _out;
	private String _nsdeclaration;
	private String _remarkAndInstruction;

	private class Context implements EncodeContext
	{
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
		 * Nothing is recorded when references are off. Otherwise String objects are skipped unless
		 * string references are enabled, and nodes for null objects are still recorded.
		 */
		public void addNode(EncodeNode node)
		{
			if(!_considerReference)
			{
				return;
			}
			if(_considerStringReference)
			{
				_nodes = (EncodeNode[])ArrayUtil.addElement(_nodes, node, EncodeNode.class);
			}
			else
			{
				if((node.getObject() == null ? true : (!node.getObject().getClass().equals(String.class))))
				{
					_nodes = (EncodeNode[])ArrayUtil.addElement(_nodes, node, EncodeNode.class);
				}
			}
		}

		public void clear()
		{
		}

		public String getEncoding()
		{
			return _encoding;
		}

		public String getEol()
		{
			return _eol;
		}

		public IDGenerator getIDGenerator()
		{
			return _idGenerator;
		}

		public String getIndent()
		{
			return _indent;
		}

		public NameDelegate getNameDelegate()
		{
			return _nameDelegate;
		}

		public void setNameDelegate(NameDelegate nameDelegate)
		{
			if(nameDelegate == null)
			{
				return;
			}
			_nameDelegate = nameDelegate;
		}

		/**
		 * Matches by identity (==), not equals, so equal but distinct objects each get their own
		 * node; the first registered match is returned.
		 */
		public EncodeNode getNode(Object obj)
		{
			if(_nodes == null)
			{
				return null;
			}
			EncodeNode[] nodes = _nodes;
			int len = nodes.length;
			for(int i = 0; i < len; i++)
			{
				if(obj == nodes[i].getObject())
				{
					nodes[i].getId();
					return nodes[i];
				}
			}

			return null;
		}

		public boolean isConsiderStringReference()
		{
			return _considerStringReference;
		}

		public boolean isConsiderReference()
		{
			return _considerReference;
		}

		public void setConsiderReference(boolean considerReference)
		{
			_considerReference = considerReference;
		}

		public String serialize(Object obj, Name name)
		{
			return _handler.serialize(obj, name);
		}

		public void setConsiderStringReference(boolean considerStringReference)
		{
			_considerStringReference = considerStringReference;
		}

		public void setEncoding(String encoding)
		{
			_encoding = encoding;
		}

		public void setEol(String eol)
		{
			_eol = eol;
		}

		/**
		 * A null generator is ignored and the current one kept.
		 */
		public void setIDGenerator(IDGenerator idGenerator)
		{
			if(idGenerator == null)
			{
				return;
			}
			_idGenerator = idGenerator;
		}

		public void setIndent(String indent)
		{
			_indent = indent;
		}

		/**
		 * Defaults: one-space indent per level, CRLF line ends, UTF-8 output, references on for
		 * everything except Strings.
		 */
		private String _indent = " ";
		private String _eol = "\r\n";
		private String _encoding = "UTF-8";
		private IDGenerator _idGenerator = new IdentifierIDGenerator();
		private NameDelegate _nameDelegate = CachedNameDelegate.getInstance();

		private boolean _considerStringReference = false;
		private boolean _considerReference = true;

		private Handler _handler = new DefaultHandler();
		private EncodeNode[] _nodes = null;
	}
}
