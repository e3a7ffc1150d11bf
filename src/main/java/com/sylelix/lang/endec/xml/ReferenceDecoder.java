/*
 * Resolves a reference id once, at construction, through the decode context; decode returns that
 * object.
 */
package com.sylelix.lang.endec.xml;

import com.sylelix.lang.endec.Decoder;
import com.sylelix.lang.endec.EndecException;

public class ReferenceDecoder implements Decoder
{
	public ReferenceDecoder(String id, DecodeContext ctx)
	{
		_result = ctx.getReference(id);
	}

	public Object decode() throws EndecException
	{
		return _result;
	}

	private Object _result;
}
