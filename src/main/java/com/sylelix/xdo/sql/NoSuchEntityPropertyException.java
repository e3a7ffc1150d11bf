/*
 * Statement-level exception extending StatementException; its constructors take nothing, a
 * message, a cause, or both, and pass them to the superclass.
 */
package com.sylelix.xdo.sql;

/**
 * Entity has no such property.
 */
public class NoSuchEntityPropertyException extends StatementException {
	public NoSuchEntityPropertyException() {
	}

	public NoSuchEntityPropertyException(String message, Throwable cause) {
		super(message, cause);
	}

	public NoSuchEntityPropertyException(String message) {
		super(message);
	}

	public NoSuchEntityPropertyException(Throwable cause) {
		super(cause);
	}
}
