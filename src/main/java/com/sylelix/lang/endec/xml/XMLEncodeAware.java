/*
 * Lets a type write its own XML element, at a given nesting level, to a writer.
 */
package com.sylelix.lang.endec.xml;

import com.sylelix.lang.endec.Name;

import java.io.Writer;

public interface XMLEncodeAware
{
	public void toXml(Writer writer, Name name, int level, String nsdeclaration, IDDelegate idDelegate, EncodeContext ctx) throws XMLEncodeException;
}
