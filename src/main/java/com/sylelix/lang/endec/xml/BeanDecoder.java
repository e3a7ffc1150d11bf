/*
 * Builds a bean from an element: it creates the instance, asks the name delegate for its names,
 * and writes each writable property from an attribute or from the first matching child element.
 * Child values are decoded through the decoder factory. The id is registered before any property
 * is decoded.
 */
package com.sylelix.lang.endec.xml;

import com.sylelix.lang.Primitives;
import com.sylelix.lang.endec.Decoder;
import com.sylelix.lang.endec.Name;
import com.sylelix.lang.reflect.BeanClass;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.Property;
import com.sylelix.lang.reflect.Type;

import org.w3c.dom.Element;

public class BeanDecoder
	implements Decoder
{
	public BeanDecoder(Name name, Type type, Element node, DecodeContext ctx)
		throws XMLDecodeException
	{
		try
		{
			BeanClass bc = BeanClassUtil.getBeanClass(type.getQulifiedName());
			_result = bc.newInstance();

			final Name[] names = ctx.getNameDelegate().getName(_result);

			if(node.hasAttribute("id"))
			{
				ctx.setReference(node.getAttribute("id"), _result);
			}

			final org.w3c.dom.NodeList list = node.getChildNodes();
			final int count = list.getLength();
			final int len = names.length;

			for(int i = 0; i < len; i++)
			{
				Property p = bc.get(names[i].getName());

				// Every name must match a property of the bean class, or decoding fails.
				if(p == null)
				{
					throw new Exception(new StringBuffer()
						.append("No such property[")
						.append(names[i].getName())
						.append("] of ")
						.append(type.getQulifiedName()).toString());
				}

				if(p.isWritable())
				{
					Object ev = null;

					// Attribute form is used only when the name is an attribute and the element
					// carries that attribute; otherwise the child elements are searched.
					if(names[i].isAttribute() && node.hasAttribute(ctx.getQuanifiedName(names[i])))
					{
						String text = node.getAttribute(ctx.getQuanifiedName(names[i]));
						ev = ctx.deserialize(text, names[i]);
					}
					else
					{
						Element e = null;

						for(int k = 0; k < count; k++)
						{
							if(list.item(k).getNodeName().equals(ctx.getQuanifiedName(names[i])))
							{
								e = (Element) list.item(k);
								// Setting k to count stops the search at the first match.
								k = count;
							}
						}

						if(e != null)
						{
							ev = DecoderFactory.createDecoder(names[i], e, ctx).decode();
						}
					}

					// A missing or null value is replaced by Primitives' default for the declared
					// type before the property is written.
					if(ev == null)
					{
						ev = Primitives.getDefaultValue(names[i].getType().getQulifiedName());
					}

					p.write(_result, ev);
				}
			}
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

	private Object _result;
}
