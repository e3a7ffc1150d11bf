/*
 * Renders an object's parsed elements as rows of name, text and qualified type name, laid out by
 * StringUtil.toGrid behind a line prefix that defaults to one space; a single element returns its
 * text alone and a null object returns null.
 */
package com.sylelix.lang.style;

import com.sylelix.lang.StringUtil;
import com.sylelix.lang.elements.Element;
import com.sylelix.lang.elements.Helper;

public class GridToStringStyle implements ToStringStyle
{
	private String linePrefix;

	public GridToStringStyle()
	{
		setLinePrefix(" ");
	}

	public String style(String name, Object object)
	{
		if (object == null)
			return null;
		Element[] es = Helper.parse(name, object);
		int len = es.length;
		if (len == 1)
			return es[0].getText();
		// Null names and types become empty strings, so every grid cell holds a string.
		String[][] tokens = new String[len][3];
		for (int i = 0; i < es.length; i++)
		{
			tokens[i][0] = es[i].getName() == null ? "" : es[i].getName();
			tokens[i][1] = es[i].getText();
			tokens[i][2] = es[i].getType() == null ? "" : es[i].getType().getQulifiedName();
		}
		return StringUtil.toGrid(tokens, getLinePrefix());
	}

	public String getLinePrefix()
	{
		if (linePrefix == null)
			return "";
		return linePrefix;
	}

	public void setLinePrefix(String linePrefix)
	{
		this.linePrefix = linePrefix;
	}
}
