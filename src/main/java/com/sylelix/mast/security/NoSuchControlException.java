package com.sylelix.mast.security;

import com.sylelix.mast.MastException;

/**
 * A role has no Control for the resource id.
 */
public class NoSuchControlException extends MastException {

	public NoSuchControlException() {
		super();
	}

	public NoSuchControlException(String message) {
		super(message);
	}

	public NoSuchControlException(Throwable rootCause) {
		super(rootCause);
	}

	public NoSuchControlException(String message, Throwable rootCause) {
		super(message, rootCause);
	}
}
