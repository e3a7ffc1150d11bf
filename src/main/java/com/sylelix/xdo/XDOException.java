/*
 * Base exception for this persistence layer, built on EnhancedException; the lookup-failure
 * exceptions extend it.
 */
package com.sylelix.xdo;

public class XDOException extends com.sylelix.lang.EnhancedException
{
	public XDOException(){
		super();
	}

	public XDOException(String message, Throwable cause){
		super(message, cause);
	}

	public XDOException(String message){
		super(message);
	}

	public XDOException(Throwable cause){
		super(cause);
	}
}
