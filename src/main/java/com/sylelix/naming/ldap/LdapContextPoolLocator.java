/*
 * Supplies the JLdapContextPool that callers take LDAP contexts from.
 */
package com.sylelix.naming.ldap;

public interface LdapContextPoolLocator {

    public JLdapContextPool getLdapContextPool() throws LdapException;
}
