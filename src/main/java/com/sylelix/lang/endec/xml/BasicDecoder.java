/*
 * Decodes a simple value from an element's text, taking the node value of its last child, or an
 * empty string when it has none. The text is converted through the decode context using a copy of
 * the name whose type is replaced by the given type.
 */
package com.sylelix.lang.endec.xml;

import com.sylelix.beans.Copy;
import com.sylelix.lang.endec.Decoder;
import com.sylelix.lang.endec.Name;
import com.sylelix.lang.endec.NameBean;
import com.sylelix.lang.reflect.Type;

import org.w3c.dom.Element;

public class BasicDecoder
	implements Decoder
{
	public BasicDecoder(Name name, Type type, Element node, DecodeContext ctx)
		throws XMLDecodeException
	{
		try
		{
			String value = "";

			if(node.getLastChild() != null)
			{
				value = node.getLastChild().getNodeValue();
			}

			NameBean nb = new NameBean();
			Copy.to(name, nb);
			nb.setType(type);

			_result = ctx.deserialize(value, nb);

			if(node.hasAttribute("id"))
			{
				ctx.setReference(node.getAttribute("id"), _result);
			}
		}
		catch(Throwable t)
		{
			// Every failure, XMLDecodeException included, is wrapped with the name, type and tag
			// name.
			XMLDecodeException xe = new XMLDecodeException(t);
			xe.context().add("name", name);
			xe.context().add("type", type);
			xe.context().add("node", node.getTagName());
			throw xe;
		}
	}

	public Object decode()
	{
		return _result;
	}

	private Object _result;
}
