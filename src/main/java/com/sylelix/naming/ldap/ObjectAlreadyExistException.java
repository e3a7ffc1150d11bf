package com.sylelix.naming.ldap;

/**
 * Thrown when an entry is to be created under a dn that already exists.
 */
public class ObjectAlreadyExistException extends LdapException {

	public ObjectAlreadyExistException(String message, Throwable cause) {
		super(message, cause);
	}
}
