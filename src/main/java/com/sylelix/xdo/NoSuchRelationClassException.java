/*
 * Declared by PersistenceManager.getRelationClass when no relation metadata matches the name; each
 * constructor simply delegates to XDOException.
 */
package com.sylelix.xdo;

public class NoSuchRelationClassException extends XDOException
{
	public NoSuchRelationClassException(){
		super();
	}

	public NoSuchRelationClassException(String message, Throwable cause){
		super(message, cause);
	}

	public NoSuchRelationClassException(String message){
		super(message);
	}

	public NoSuchRelationClassException(Throwable cause){
		super(cause);
	}
}
