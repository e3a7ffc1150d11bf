package com.sylelix.mail;

/**
 * Checked exception for building, sending, storing and parsing mail.
 */
public class MailException extends com.sylelix.lang.EnhancedException {

	public MailException(String message, Throwable cause) {
		super(message, cause);
	}

	public MailException(String message) {
		super(message);
	}

	public MailException(Throwable cause) {
		super(cause);
	}
}
