/*
 * Statement-level exception under StatementException, with the four usual message and cause
 * constructors.
 */
package com.sylelix.xdo.sql;

public class NoPrimaryException extends StatementException {
	public NoPrimaryException() {
	}

	public NoPrimaryException(String message, Throwable cause) {
		super(message, cause);
	}

	public NoPrimaryException(String message) {
		super(message);
	}

	public NoPrimaryException(Throwable cause) {
		super(cause);
	}
}
