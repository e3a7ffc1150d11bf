/*
 * An LdapOperation that init binds to a context and a dn.
 */
package com.sylelix.naming.ldap;

import javax.naming.ldap.LdapContext;

public interface LdapOperator extends LdapOperation{
    
    public void init(LdapContext ctx, String dn) throws LdapException;
    
}
