package com.sylelix.etl;

import com.sylelix.lang.EnhancedRuntimeException;

/**
 * Failure of an extract, transform or load step.
 */
public class ETLException extends EnhancedRuntimeException {

	public ETLException(String message, Throwable cause) {
		super(message, cause);
	}

	public ETLException(Throwable cause) {
		super(cause);
	}
}
