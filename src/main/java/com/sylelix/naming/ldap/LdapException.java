package com.sylelix.naming.ldap;

/**
 * Checked exception of the LDAP operations; the context carries the dn and the request that failed.
 */
public class LdapException extends com.sylelix.lang.EnhancedException {

	public LdapException(String message, Throwable cause) {
		super(message, cause);
	}

	public LdapException(Throwable cause) {
		super(cause);
	}
}
