/*
 * Unchecked exception with no added state, exposing RuntimeException's message, cause and
 * no-argument constructors.
 */
package com.sylelix.lang;

public class NonwrapperException extends RuntimeException {

	public NonwrapperException(String message, Throwable cause) {
	     super(message, cause);
	}
	
	public NonwrapperException(String message) {
	     super(message);
	}
	
	public NonwrapperException(Throwable cause) {
	     super(cause);
	}

	public NonwrapperException() {
	     super();
	}
	
}
