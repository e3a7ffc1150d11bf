/*
 * Base for XML encode nodes: it holds the name, nesting level, value and shared encode context,
 * and writes one element as an opening tag, its children in order, then a closing tag. Indentation
 * repeats the context indent once per level, and each tag ends with the context end-of-line when
 * one is set. Subclasses may set children and the _attrs string before writing.
 */
package com.sylelix.lang.endec.xml;

import com.sylelix.lang.StringUtil;
import com.sylelix.lang.endec.Name;
import com.sylelix.lang.reflect.SelfDescribed;
import com.sylelix.lang.reflect.TypeUtil;

import java.io.Writer;

public abstract class AbstractNode
	implements EncodeNode
{
	public AbstractNode(Name name, int level, Object obj, EncodeContext ctx)
	{
		_name = name;
		_level = level;
		_obj = obj;
		_ctx = ctx;
		_children = null;
		_id = null;
		_attrs = null;
	}

	public String getNsdeclaration()
	{
		return _nsdeclaration;
	}

	public void setNsdeclaration(String nsdeclaration)
	{
		_nsdeclaration = nsdeclaration;
	}

	/**
	 * Draws an id from the context's generator on the first call and keeps it; start writes an id
	 * attribute only if this was called before start ran.
	 */
	public String getId()
	{
		if(_id == null)
		{
			_id = _ctx.getIDGenerator().next(_name);
		}

		return _id;
	}

	public int getLevel()
	{
		return _level;
	}

	public Object getObject()
	{
		return _obj;
	}

	/**
	 * Children are written between start and end; with no children, start self-closes the tag and
	 * end writes nothing.
	 */
	public void toString(Writer writer)
		throws XMLEncodeException
	{
		start(writer);
		final EncodeNode[] children = getChildren();

		if(children != null)
		{
			for(int i = 0; i < children.length; i++)
			{
				children[i].toString(writer);
			}
		}

		end(writer);
	}

	protected void setChildren(EncodeNode[] children)
	{
		_children = children;
	}

	protected EncodeNode[] getChildren()
	{
		return _children;
	}

	protected void start(Writer writer)
		throws XMLEncodeException
	{
		try
		{
			final String indent = _ctx.getIndent();

			if(indent != null)
			{
				writer.write(StringUtil.repeat(indent, _level));
			}

			writer.write(new StringBuffer()
				.append("<")
				.append(_ctx.getQuanifiedName(_name)).toString());

			if(_id != null && _id.length() > 0)
			{
				writer.write(new StringBuffer()
					.append(" id=\"")
					.append(_id)
					.append("\"").toString());
			}

			// _attrs is written as is when it already begins with a space, otherwise one space is
			// added first, so a value such as " lengths=\"2*3\"" gets no doubled space.
			if(_attrs != null && _attrs.length() > 0)
			{
				if(_attrs.startsWith(" "))
				{
					writer.write(_attrs);
				}
				else
				{
					writer.write(new StringBuffer()
						.append(" ")
						.append(_attrs).toString());
				}
			}

			// A class attribute is written for non-array values when the name asks for it or the
			// value is not an instance of the declared type; SelfDescribed values give their
			// introspected type name instead of their Java class.
			if(_obj != null && !_obj.getClass().isArray())
			{
				if(_name.isWriteType() || !TypeUtil.instanceOf(_obj, _name.getType()))
				{
					if(_obj instanceof SelfDescribed)
					{
						writer.write(new StringBuffer()
							.append(" class=\"")
							.append(((SelfDescribed) _obj).introspect().type().getQulifiedName())
							.append("\"").toString());
					}
					else
					{
						writer.write(new StringBuffer()
							.append(" class=\"")
							.append(_obj.getClass().getName())
							.append("\"").toString());
					}
				}
			}

			if(_nsdeclaration != null && _nsdeclaration.length() > 0)
			{
				writer.write(new StringBuffer()
					.append(" ")
					.append(_nsdeclaration).toString());
			}

			// end applies the same children test, so a self-closed tag never also gets a closing
			// tag.
			if(getChildren() == null || getChildren().length == 0)
			{
				writer.write("/>");
			}
			else
			{
				writer.write(">");
			}

			if(_ctx.getEol() != null)
			{
				writer.write(_ctx.getEol());
			}
		}
		catch(Throwable t)
		{
			// Any write or naming failure is wrapped, with the node name added to the exception
			// context.
			XMLEncodeException e = new XMLEncodeException("start encode xml node", t);
			e.context().add("name", _name);
			throw e;
		}
	}

	protected void end(Writer writer)
		throws XMLEncodeException
	{
		if(getChildren() == null || getChildren().length == 0)
		{
			return;
		}

		try
		{
			final String indent = _ctx.getIndent();

			if(indent != null)
			{
				writer.write(StringUtil.repeat(indent, _level));
			}

			writer.write(new StringBuffer()
				.append("</")
				.append(_ctx.getQuanifiedName(_name))
				.append(">").toString());

			if(_ctx.getEol() != null)
			{
				writer.write(_ctx.getEol());
			}
		}
		catch(Throwable t)
		{
			XMLEncodeException e = new XMLEncodeException("end encode xml node", t);
			e.context().add("name", _name);
			throw e;
		}
	}

	protected Name _name;
	protected int _level;
	protected Object _obj;
	protected EncodeContext _ctx;
	protected EncodeNode[] _children;
	protected String _id;
	/**
	 * Extra attributes preformatted by a subclass, written after the id.
	 */
	protected String _attrs;
	protected String _nsdeclaration;
}
