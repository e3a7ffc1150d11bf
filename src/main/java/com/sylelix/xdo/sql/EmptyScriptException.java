/*
 * Exception type in the XDOException hierarchy whose four constructors pass the message and cause
 * straight to the parent.
 */
package com.sylelix.xdo.sql;

import com.sylelix.xdo.XDOException;

public class EmptyScriptException extends XDOException {

	public EmptyScriptException() {
	}

	public EmptyScriptException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public EmptyScriptException(String message) {
		super(message);
	}

	public EmptyScriptException(Throwable cause) {
		super(cause);
	}
	
}
