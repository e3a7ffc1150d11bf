/*
 * Exception the resource classes in this package use to report I/O failures; each constructor
 * passes its message and cause to EnhancedException.
 */
package com.sylelix.io;

import com.sylelix.lang.EnhancedException;

/**
 * 可扩展的输入输出异常.  
 *
 */
public class EIOException extends EnhancedException {

	public EIOException() { }

	public EIOException(String message, Throwable cause) {
		super(message, cause);
	}

	public EIOException(String message) {
		super(message);
	}

	public EIOException(Throwable cause) {
		super(cause);
	}

}
