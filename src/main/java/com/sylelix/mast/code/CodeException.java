/*
 * Failure type of the code library under MastException; each of its four constructors hands its
 * message and cause unchanged to the superclass.
 */
package com.sylelix.mast.code;

import com.sylelix.mast.MastException;

/**
 * A failure of the code library.
 */
public class CodeException extends MastException
{
	public CodeException()
	{
		super();
	}

	public CodeException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public CodeException(String message)
	{
		super(message);
	}

	public CodeException(Throwable cause)
	{
		super(cause);
	}
}
