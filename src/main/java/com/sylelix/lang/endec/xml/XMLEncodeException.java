/*
 * Reports a failure while encoding XML as an EndecException, with constructors for any mix of
 * message and cause.
 */
package com.sylelix.lang.endec.xml;

import com.sylelix.lang.endec.EndecException;

public class XMLEncodeException extends EndecException
{
	public XMLEncodeException()
	{
		super();
	}

	public XMLEncodeException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public XMLEncodeException(String message)
	{
		super(message);
	}

	public XMLEncodeException(Throwable cause)
	{
		super(cause);
	}
}
