/*
 * Signals that a namespace already exists; as a StorageException subtype, handlers for
 * StorageException also catch it.
 */
package com.sylelix.mast.code;

/**
 * 代码命名空间已经存在抛出的异常
 */
public class CatalogAlreadyExistException extends StorageException
{
	public CatalogAlreadyExistException()
	{
		super();
	}

	public CatalogAlreadyExistException( String message, Throwable cause )
	{
		super( message, cause );
	}

	public CatalogAlreadyExistException( String message )
	{
		super( message );
	}

	public CatalogAlreadyExistException( Throwable cause )
	{
		super( cause );
	}
}
