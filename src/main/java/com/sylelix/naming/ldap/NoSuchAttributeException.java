package com.sylelix.naming.ldap;

/**
 * Thrown when an entry has no attribute of the name given as message.
 */
public class NoSuchAttributeException extends LdapException {

	public NoSuchAttributeException(String message, Throwable cause) {
		super(message, cause);
	}
}
