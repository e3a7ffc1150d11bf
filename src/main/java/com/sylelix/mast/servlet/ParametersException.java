package com.sylelix.mast.servlet;

import com.sylelix.mast.MastException;

/**
 * A bean could not be built from the request parameters.
 */
public class ParametersException extends MastException {

	public ParametersException() {
		super();
	}

	public ParametersException(String message) {
		super(message);
	}

	public ParametersException(Throwable cause) {
		super(cause);
	}

	public ParametersException(String message, Throwable cause) {
		super(message, cause);
	}
}
