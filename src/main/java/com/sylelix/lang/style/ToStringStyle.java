/*
 * Strategy that turns a named object into a display string.
 */
package com.sylelix.lang.style;

public interface ToStringStyle
{
	public String style(String name, Object object);
}
