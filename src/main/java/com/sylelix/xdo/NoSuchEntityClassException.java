/*
 * Declared by PersistenceManager.getEntityClass when no entity metadata matches the name; each
 * constructor simply delegates to XDOException.
 */
package com.sylelix.xdo;

public class NoSuchEntityClassException extends XDOException
{
	public NoSuchEntityClassException(){
		super();
	}

	public NoSuchEntityClassException(String message, Throwable cause){
		super(message, cause);
	}

	public NoSuchEntityClassException(String message){
		super(message);
	}

	public NoSuchEntityClassException(Throwable cause){
		super(cause);
	}
}
