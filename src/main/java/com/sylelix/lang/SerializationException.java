package com.sylelix.lang;

/**
 * Thrown when an object cannot be serialized or deserialized.
 */
public class SerializationException extends EnhancedRuntimeException {

	public SerializationException(Throwable cause) {
		super(cause);
	}
}
