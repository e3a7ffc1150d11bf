/*
 * Decodes an element into an XMLDecodeAware object: it creates the object through its bean class,
 * registers its id, then lets the object read the element itself.
 */
package com.sylelix.lang.endec.xml;

import com.sylelix.lang.endec.Decoder;
import com.sylelix.lang.endec.Name;
import com.sylelix.lang.reflect.BeanClass;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.Type;

import org.w3c.dom.Element;

public class AwareDecoder
	implements Decoder
{
	public AwareDecoder(Name name, Type type, Element node, DecodeContext ctx)
		throws XMLDecodeException
	{
		try
		{
			BeanClass bc = BeanClassUtil.getBeanClass(type.getQulifiedName());
			_result = (XMLDecodeAware) bc.newInstance();

			if(node.hasAttribute("id"))
			{
				// Registered before fromXml runs, so the instance is already in the context while
				// it reads its own content.
				ctx.setReference(node.getAttribute("id"), _result);
			}

			_result.fromXml(name, node, ctx);
		}
		catch(XMLDecodeException e)
		{
			throw e;
		}
		catch(Throwable t)
		{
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

	private XMLDecodeAware _result;
}
