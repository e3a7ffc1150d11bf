/*
 * Rebuilds a possibly multi-dimensional array from an element whose children carry the element
 * name and hold the values in flat order. Dimensions come from a lengths attribute such as "2*3",
 * or else form one dimension equal to the number of matching children. The component class comes
 * from the element name's type, or else from the first non-null decoded value.
 */
package com.sylelix.lang.endec.xml;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.SingletonClassLoader;
import com.sylelix.lang.StringUtil;
import com.sylelix.lang.endec.Decoder;
import com.sylelix.lang.endec.Name;
import com.sylelix.lang.reflect.Type;

import java.lang.reflect.Array;

import org.w3c.dom.Element;

public class ArrayDecoder
	implements Decoder
{
	public ArrayDecoder(Name name, Type type, Element node, DecodeContext ctx)
		throws XMLDecodeException
	{
		try
		{
			final Name ename = ctx.getNameDelegate().getElementName(name, new Object[0]);
			final String eqn = ctx.getQuanifiedName(ename);
			String[] tokens = (String[]) null;

			if(node.hasAttribute("lengths"))
			{
				tokens = StringUtil.split(node.getAttribute("lengths"), "*");
			}

			org.w3c.dom.NodeList list = node.getChildNodes();
			int count = list.getLength();

			if(tokens == null || tokens.length == 0)
			{
				int temp = 0;

				for(int i = 0; i < count; i++)
				{
					if(list.item(i).getNodeName().equals(eqn))
					{
						temp++;
					}
				}

				tokens = new String[]{new StringBuffer().append(temp).toString()};
			}

			int[] lens = new int[tokens.length];
			long total = 1;

			for(int i = 0; i < tokens.length; i++)
			{
				lens[i] = Integer.parseInt(tokens[i].trim());

				if(lens[i] < 0)
				{
					throw new IllegalArgumentException("Negative array length: " + tokens[i]);
				}

				// The product is capped at count + 1 so it cannot overflow and can still exceed
				// count; for example, lengths 2*3 with 5 child nodes gives 2, then min(6, 6) = 6,
				// which is more than 5 and fails.
				total = Math.min(total * lens[i], (long) count + 1);
			}

			// count covers all child nodes of the element, matching or not, so this check only
			// bounds the total size.
			if(total > count)
			{
				throw new IllegalArgumentException("Array lengths exceed the number of child nodes: " + node.getAttribute("lengths"));
			}

			Class clazz = null;

			// Dynamic types load their generated bean class name, and others load the qualified
			// type name, both through the shared class loader.
			if(ename != null && ename.getType() != null && ename.getType().isDynamic())
			{
				clazz = SingletonClassLoader.getInstance().loadClass(ename.getType().getDynamicBeanClassName());
			}
			else if(ename != null && ename.getType() != null && !ename.getType().isDynamic())
			{
				clazz = SingletonClassLoader.getInstance().loadClass(ename.getType().getQulifiedName());
			}

			if(clazz != null)
			{
				_result = Array.newInstance(clazz, lens);
			}

			// When the component class is known up front, the id is registered before any child is
			// decoded.
			if(node.hasAttribute("id") && _result != null)
			{
				ctx.setReference(node.getAttribute("id"), _result);
			}

			int index = 0;

			for(int i = 0; i < count; i++)
			{
				final org.w3c.dom.Node cn = list.item(i);

				if(cn.getNodeName().equals(eqn))
				{
					// index counts matching children only, so other child nodes do not shift
					// element positions.
					int[] indexes = ArrayUtil.getIndexes(index++, lens);
					Object ev = DecoderFactory.createDecoder(ename, (Element) cn, ctx).decode();

					// Without a declared element class, the first non-null value fixes the
					// component class and triggers the deferred id registration; null values
					// before it stay unset.
					if(_result == null && ev != null)
					{
						_result = Array.newInstance(ev.getClass(), lens);

						if(node.hasAttribute("id"))
						{
							ctx.setReference(node.getAttribute("id"), _result);
						}
					}

					if(_result != null)
					{
						ArrayUtil.setElement(_result, indexes, ev);
					}
				}
			}
		}
		catch(XMLDecodeException e)
		{
			// XMLDecodeException from nested decoders passes through unwrapped; anything else is
			// wrapped with the name, type and tag name.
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
