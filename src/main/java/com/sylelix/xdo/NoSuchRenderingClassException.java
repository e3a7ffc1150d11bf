/*
 * Declared by PersistenceManager.getRenderingClass when no rendering metadata matches the name;
 * each constructor simply delegates to XDOException.
 */
package com.sylelix.xdo;

public class NoSuchRenderingClassException extends XDOException
{
	public NoSuchRenderingClassException(){
		super();
	}

	public NoSuchRenderingClassException(String message, Throwable cause){
		super(message, cause);
	}

	public NoSuchRenderingClassException(String message){
		super(message);
	}

	public NoSuchRenderingClassException(Throwable cause){
		super(cause);
	}
}
