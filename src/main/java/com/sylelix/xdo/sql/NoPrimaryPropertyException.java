/*
 * Exception under XDOException, unlike NoPrimaryException, which derives from StatementException;
 * it offers the four usual message and cause constructors.
 */
package com.sylelix.xdo.sql;

import com.sylelix.xdo.XDOException;

/**
 * No primary property is defined.
 */
public class NoPrimaryPropertyException extends XDOException {
	public NoPrimaryPropertyException() {
	}

	public NoPrimaryPropertyException(String message, Throwable cause) {
		super(message, cause);
	}

	public NoPrimaryPropertyException(String message) {
		super(message);
	}

	public NoPrimaryPropertyException(Throwable cause) {
		super(cause);
	}
}
