package com.sylelix.mast.code;

/**
 * Another item of the catalog already has the code.
 */
public class ItemAlreadyExistException extends StorageException
{
	public ItemAlreadyExistException()
	{
		super();
	}

	public ItemAlreadyExistException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ItemAlreadyExistException(String message)
	{
		super(message);
	}

	public ItemAlreadyExistException(Throwable cause)
	{
		super(cause);
	}
}
