/*
 * Failure of a catalog's storage, a CodeException subtype, so a handler for CodeException also
 * catches it and ItemAlreadyExistException.
 */
package com.sylelix.mast.code;

/**
 * A failure of a catalog's Storage.
 */
public class StorageException extends CodeException
{
	public StorageException()
	{
		super();
	}

	public StorageException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public StorageException(String message)
	{
		super(message);
	}

	public StorageException(Throwable cause)
	{
		super(cause);
	}
}
