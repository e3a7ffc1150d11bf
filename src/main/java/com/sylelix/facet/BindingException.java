package com.sylelix.facet;

import com.sylelix.lang.EnhancedRuntimeException;

/**
 * Thrown when no binding fits a control.
 */
public class BindingException extends EnhancedRuntimeException {

	public BindingException(String message) {
		super(message);
	}
}
