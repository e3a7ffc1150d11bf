/*
 * Unchecked exception with no state or behavior of its own, offering the usual message and cause
 * constructor combinations of RuntimeException.
 */
package com.sylelix.lang;

public class NonprimitiveException extends RuntimeException {

	public NonprimitiveException(String message, Throwable cause) {
	     super(message, cause);
	}
	
	public NonprimitiveException(String message) {
	     super(message);
	}
	
	public NonprimitiveException(Throwable cause) {
	     super(cause);
	}

	public NonprimitiveException() {
	     super();
	}
		
}
