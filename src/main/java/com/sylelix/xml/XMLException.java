package com.sylelix.xml;

import com.sylelix.lang.EnhancedException;

/**
 * Failure to build, parse or write XML.
 */
public class XMLException extends EnhancedException {

	public XMLException(String message, Throwable cause) {
		super(message, cause);
	}

	public XMLException(String message) {
		super(message);
	}

	public XMLException(Throwable cause) {
		super(cause);
	}
}
