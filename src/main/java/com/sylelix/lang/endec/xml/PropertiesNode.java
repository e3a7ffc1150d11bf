/*
 * Encodes a java.util.Properties object as a node with one child per property, each child wrapping
 * a key and its value in a PropertiesEntryBean. The node registers itself with the context, then
 * builds its children one level deeper under a single element name from the name delegate. A
 * NameException is rethrown unchecked, carrying this node's name.
 */
package com.sylelix.lang.endec.xml;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.EnhancedRuntimeException;
import com.sylelix.lang.endec.Name;
import com.sylelix.lang.endec.NameException;
import com.sylelix.lang.endec.PropertiesEntryBean;

import java.util.Enumeration;
import java.util.Properties;

public class PropertiesNode extends AbstractNode
{
	public PropertiesNode(Name name, int level, Object obj, EncodeContext ctx)
	{
		super(name, level, obj, ctx);
		ctx.addNode(this);

		Properties props = (Properties)obj;
		EncodeNode[] nodes = new EncodeNode[0];
		String key;
		EncodeNode node;
		// propertyNames also lists keys from the default property list, and getProperty falls back
		// to those defaults too.
		Enumeration em = props.propertyNames();

		try
		{
			Name en = ctx.getNameDelegate().getElementName(name, obj);
			while(em.hasMoreElements())
			{
				key = (String)em.nextElement();
				node = EncodeNodeFactory.createEncodeNode(en, level + 1, new PropertiesEntryBean(key, props.getProperty(key)), ctx);

				nodes = (EncodeNode[])ArrayUtil.addElement(nodes, node, EncodeNode.class);
			}

			this.setChildren(nodes);
		}
		catch(NameException ne)
		{
			EnhancedRuntimeException e = new EnhancedRuntimeException(ne);
			e.context().add("name", _name);

			throw e;
		}
	}
}
