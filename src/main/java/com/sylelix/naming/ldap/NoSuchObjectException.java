package com.sylelix.naming.ldap;

/**
 * Thrown when the entry named by the message (a dn or a uid) does not exist.
 */
public class NoSuchObjectException extends LdapException {

	public NoSuchObjectException(String message, Throwable cause) {
		super(message, cause);
	}
}
