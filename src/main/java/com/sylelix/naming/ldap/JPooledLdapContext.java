/*
 * Poolable wrapper that exposes the LdapContext it holds to pool users.
 */
package com.sylelix.naming.ldap;

import com.sylelix.pool.Poolable;

import javax.naming.ldap.LdapContext;

public interface JPooledLdapContext extends Poolable {

    public LdapContext getLdapContext() throws LdapException;

}
