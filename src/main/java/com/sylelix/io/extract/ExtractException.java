package com.sylelix.io.extract;

/**
 * Thrown when the text of a resource cannot be extracted.
 */
public class ExtractException extends com.sylelix.lang.EnhancedException {

	public ExtractException(String message, Throwable cause) {
		super(message, cause);
	}
}
