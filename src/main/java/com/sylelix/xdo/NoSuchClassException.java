/*
 * Declared by PersistenceManager.createDynaBean for an unresolved class name; constructors pass
 * straight to XDOException.
 */
package com.sylelix.xdo;

public class NoSuchClassException extends XDOException
{
	public NoSuchClassException(){
		super();
	}

	public NoSuchClassException(String message, Throwable cause){
		super(message, cause);
	}

	public NoSuchClassException(String message){
		super(message);
	}

	public NoSuchClassException(Throwable cause){
		super(cause);
	}
}
