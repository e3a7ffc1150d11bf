package com.sylelix.xdo.sql;

/**
 * Thrown when a condition, result or order expression cannot be parsed.
 */
public class ExpressionException extends StatementException {

	public ExpressionException() {
	}

	public ExpressionException(String message, Throwable cause) {
		super(message, cause);
	}

	public ExpressionException(String message) {
		super(message);
	}

	public ExpressionException(Throwable cause) {
		super(cause);
	}
}
