/*
 * Exception type under XDOException with the four usual constructors: none, a message, a message
 * with a cause, or a cause alone.
 */
package com.sylelix.xdo.sql;

import com.sylelix.xdo.XDOException;

/**
 * More than one property is defined as primary property.
 */
public class MultiPrimaryPropertyException extends XDOException {
	public MultiPrimaryPropertyException() {
	}

	public MultiPrimaryPropertyException(String message, Throwable cause) {
		super(message, cause);
	}

	public MultiPrimaryPropertyException(String message) {
		super(message);
	}

	public MultiPrimaryPropertyException(Throwable cause) {
		super(cause);
	}
}
