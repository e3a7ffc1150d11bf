package com.sylelix.xdo.sql;

import com.sylelix.xdo.XDOException;

/**
 * Thrown when an entity statement cannot be built.
 */
public class StatementException extends XDOException {

	public StatementException() {
	}

	public StatementException(String message, Throwable cause) {
		super(message, cause);
	}

	public StatementException(String message) {
		super(message);
	}

	public StatementException(Throwable cause) {
		super(cause);
	}
}
