package com.sylelix.mast.security;

import com.sylelix.mast.MastException;

/**
 * Signals that ACL data could not be stored; every constructor passes straight to MastException.
 */
public class ACLWriteException extends MastException {

	public ACLWriteException() {

	}

	public ACLWriteException(String message, Throwable cause) {
		super(message, cause);
	}

	public ACLWriteException(String message) {
		super(message);
	}

	public ACLWriteException(Throwable cause) {
		super(cause);
	}

}
