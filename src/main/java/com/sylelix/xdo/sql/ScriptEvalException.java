package com.sylelix.xdo.sql;

import com.sylelix.xdo.XDOException;

/**
 * Thrown when a relation or rendering script cannot be evaluated; the message is the script.
 */
public class ScriptEvalException extends XDOException {

	public ScriptEvalException() {
	}

	public ScriptEvalException(String message, Throwable cause) {
		super(message, cause);
	}

	public ScriptEvalException(String message) {
		super(message);
	}

	public ScriptEvalException(Throwable cause) {
		super(cause);
	}
}
