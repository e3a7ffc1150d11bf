/*
 * Renders an object as one line of "name = text; " pairs from Helper.parse, or only the element's
 * text when parsing yields one element; a null object gives null.
 */
package com.sylelix.lang.style;

import com.sylelix.lang.elements.Element;
import com.sylelix.lang.elements.Helper;

public class FlatToStringStyle implements ToStringStyle
{
	public String style(String name, Object object)
	{
		if (object == null)
			return null;
		Element[] es = Helper.parse(name, object);
		int len = es.length;
		if (len == 1)
			return es[0].getText();
		StringBuffer out = new StringBuffer("");
		for (int i = 0; i < es.length; i++)
			if (!"${see follow}".equals(es[i].getText()))
				out.append(es[i].getName()).append(" = ").append(es[i].getText()).append("; ");
		return out.toString();
	}
}
