/*
 * Reports a failure while decoding XML as an EndecException, with constructors for any mix of
 * message and cause.
 */
package com.sylelix.lang.endec.xml;

import com.sylelix.lang.endec.EndecException;

public class XMLDecodeException extends EndecException
{
	public XMLDecodeException()
	{
		super();
	}

	public XMLDecodeException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public XMLDecodeException(String message)
	{
		super(message);
	}

	public XMLDecodeException(Throwable cause)
	{
		super(cause);
	}
}
