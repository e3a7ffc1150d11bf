/*
 * Poolable factory for pooled LDAP contexts that also holds a settable array of connect controls.
 */
package com.sylelix.naming.ldap;

import com.sylelix.pool.PoolableFactory;

import javax.naming.ldap.Control;

public interface JPooledLdapContextFactory extends PoolableFactory{
    
    public void setConnectControls(Control[] controls);
    
    public Control[] getConnectControls();

}
