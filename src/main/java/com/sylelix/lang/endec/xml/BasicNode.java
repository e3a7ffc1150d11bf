/*
 * Encodes a simple value as one element with its serialized, XML-escaped text inline: indentation
 * goes only before the opening tag, and the line ends only after the closing tag. The node is
 * registered with the context only when its declared type is known and non-primitive and the value
 * is not an empty string.
 */
package com.sylelix.lang.endec.xml;

import com.sylelix.lang.StringEscaper;
import com.sylelix.lang.StringUtil;
import com.sylelix.lang.endec.Name;

import java.io.Writer;

public class BasicNode
	extends AbstractNode
{
	public BasicNode(Name name, int level, Object obj, EncodeContext ctx)
	{
		super(name, level, obj, ctx);

		if(name.getType() == null || _name.getType().isPrimitive() || "".equals(obj))
		{
			return;
		}
		else
		{
			ctx.addNode(this);
		}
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

			if(_nsdeclaration != null && _nsdeclaration.length() > 0)
			{
				writer.write(new StringBuffer()
					.append(" ")
					.append(_nsdeclaration).toString());
			}

			if(_id != null && _id.length() > 0)
			{
				writer.write(new StringBuffer()
					.append(" id=\"")
					.append(_id)
					.append("\"").toString());
			}

			// Adds a class attribute when the name asks for it, when no type is declared, or when
			// a non-primitive declared type differs from the exact runtime class; for example, a
			// declared java.lang.Number holding an Integer writes class="java.lang.Integer".
			if(_name.isWriteType() ||
				_name.getType() == null ||
				(!_name.getType().isPrimitive() && !_obj.getClass().getName().equals(_name.getType().getQulifiedName())))
			{
				writer.write(new StringBuffer()
					.append(" class=\"")
					.append(_obj.getClass().getName())
					.append("\"").toString());
			}

			writer.write(">");

			writer.write(StringEscaper.escapeXml(_ctx.serialize(_obj, _name)));
		}
		catch(Throwable t)
		{
			XMLEncodeException e = new XMLEncodeException("start encode xml node", t);
			e.context().add("name", _name);
			throw e;
		}
	}

	/**
	 * Always writes the closing tag, even for empty text, because start never self-closes.
	 */
	protected void end(Writer writer)
		throws XMLEncodeException
	{
		try
		{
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
}
