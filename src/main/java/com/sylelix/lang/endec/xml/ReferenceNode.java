/*
 * Writes an empty element that points back to an already encoded object through an idref
 * attribute, instead of encoding the object again. The constructor finds the earlier node for the
 * same object in the context and builds the attribute text. start writes the indentation,
 * qualified tag, optional namespace declaration, attribute and line end.
 */
package com.sylelix.lang.endec.xml;

import com.sylelix.lang.StringUtil;
import com.sylelix.lang.endec.Name;

import java.io.Writer;

public class ReferenceNode extends AbstractNode
{
	public ReferenceNode(Name name, int level, Object obj, EncodeContext ctx)
	{
		super(name, level, obj, ctx);
		// Requires that the context already holds a node for this object, since the id comes from
		// that node.
		_attrs = new StringBuffer(" idref=\"").append(_ctx.getNode(_obj).getId()).append("\"").toString();
	}

	protected void start(Writer writer) throws XMLEncodeException
	{
		try
		{
			String indent = _ctx.getIndent();
			if(indent != null)
			{
				writer.write(StringUtil.repeat(indent, _level));
			}

			writer.write(new StringBuffer("<").append(_ctx.getQuanifiedName(_name)).toString());
			if(_nsdeclaration != null && _nsdeclaration.length() > 0)
			{
				writer.write(new StringBuffer(" ").append(_nsdeclaration).toString());
			}

			writer.write(new StringBuffer(String.valueOf(_attrs)).append("/>").toString());
			if(_ctx.getEol() != null)
			{
				writer.write(_ctx.getEol());
			}
		}
		catch(Throwable t)
		{
			XMLEncodeException e = new XMLEncodeException("start encode xml node", t);
			e.context().add("name", _name);

			throw e;
		}
	}
}
