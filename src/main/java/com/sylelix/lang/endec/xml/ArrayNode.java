/*
 * Encodes an array as one child node per element, one level deeper, each built through the encode
 * node factory with the element name from the delegate. Elements are visited in flat order across
 * all dimensions.
 */
package com.sylelix.lang.endec.xml;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.EnhancedRuntimeException;
import com.sylelix.lang.endec.Name;
import com.sylelix.lang.endec.NameException;

public class ArrayNode
	extends AbstractNode
{
	public ArrayNode(Name name, int level, Object obj, EncodeContext ctx)
	{
		super(name, level, obj, ctx);
		ctx.addNode(this);

		final int[] lens = ArrayUtil.getLengths(obj);
		final int size = ArrayUtil.getSize(lens);
		EncodeNode[] nodes = new EncodeNode[size];

		try
		{
			final Name en = ctx.getNameDelegate().getElementName(name, obj);

			for(int i = 0; i < size; i++)
			{
				nodes[i] = EncodeNodeFactory.createEncodeNode(en,
					level + 1, ArrayUtil.getElement(obj, ArrayUtil.getIndexes(i, lens)), ctx);
			}

			setChildren(nodes);

			// the lengths attribute is only needed for multi-dimensional or Object typed arrays
			if(lens.length <= 1 && !Object.class.getName().equals(name.getType().getQulifiedName()))
			{
				return;
			}

			String text = "";

			// For lengths 2 and 3 the loop builds "2*3", the form that ArrayDecoder splits on "*".
			for(int i = 0; i < lens.length; i++)
			{
				if(i > 0)
				{
					text = new StringBuffer()
						.append(text)
						.append("*").toString();
				}

				text = new StringBuffer()
					.append(text)
					.append(lens[i]).toString();
			}

			_attrs = new StringBuffer()
				.append(" lengths=\"")
				.append(text)
				.append("\"").toString();
		}
		catch(NameException ne)
		{
			// Rethrown as an unchecked exception, with the node name added to its context.
			EnhancedRuntimeException e = new EnhancedRuntimeException(ne);
			e.context().add("name", _name);
			throw e;
		}
	}
}
