/*
 * Formats an object with its ConvertUtil converter when one is registered for its class, else as
 * class name, "@" and hex identity hash; null gives null.
 */
package com.sylelix.lang.style;

import com.sylelix.lang.converters.ConvertUtil;

public class SimpleToStringStyle implements ToStringStyle
{
	public String style(String name, Object object)
	{
		if (object == null)
			return null;
		if (ConvertUtil.lookup(object.getClass()) != null)
			return ConvertUtil.convert(object);
		return new StringBuffer(object.getClass().getName()).append("@").append(Integer.toHexString(System.identityHashCode(object))).toString();
	}
}
