/*
 * Signals that an ACL could not be loaded; every constructor passes straight to MastException.
 */
package com.sylelix.mast.security;

import com.sylelix.mast.MastException;

public class ACLReadException extends MastException {

	public ACLReadException() {

	}

	public ACLReadException(String message, Throwable cause) {
		super(message, cause);
	}

	public ACLReadException(String message) {
		super(message);
	}

	public ACLReadException(Throwable cause) {
		super(cause);
	}

}
