package com.sylelix.xdo.sql;

import com.sylelix.xdo.XDOException;

/**
 * Thrown when a mapping or metadata file cannot be read, written or recognised.
 */
public class MappingException extends XDOException {

	public MappingException() {
	}

	public MappingException(String message, Throwable cause) {
		super(message, cause);
	}

	public MappingException(String message) {
		super(message);
	}

	public MappingException(Throwable cause) {
		super(cause);
	}
}
