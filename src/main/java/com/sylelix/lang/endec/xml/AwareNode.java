/*
 * Encodes an XMLEncodeAware object by handing the writer, name, level, namespace declaration and
 * context to its toXml instead of writing tags here; the id delegate reads _id only when asked.
 */
package com.sylelix.lang.endec.xml;

import com.sylelix.lang.endec.Name;

import java.io.Writer;

public class AwareNode
	extends AbstractNode
{
	public AwareNode(Name name, int level, XMLEncodeAware obj, EncodeContext ctx)
	{
		super(name, level, obj, ctx);
		ctx.addNode(this);
	}

	public void toString(Writer writer)
		throws XMLEncodeException
	{
		IDDelegate idd = new IDDelegate()
		{
			public String getId()
			{
				return _id;
			}
		};

		((XMLEncodeAware) getObject()).toXml(writer, _name, getLevel(), getNsdeclaration(), idd, _ctx);
	}
}
