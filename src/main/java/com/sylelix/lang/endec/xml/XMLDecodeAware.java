/*
 * Lets a type populate itself from a DOM element, using the decode context.
 */
package com.sylelix.lang.endec.xml;

import com.sylelix.lang.endec.Name;

import org.w3c.dom.Element;

public interface XMLDecodeAware
{
	public void fromXml(Name name, Element element, DecodeContext ctx) throws XMLDecodeException;
}
