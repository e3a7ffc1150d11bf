/*
 * Hands out LDAP contexts from a pool whose objects come from a JPooledLdapContextFactory
 * installed as the AbstractPool factory at construction. getLdapContext allocates a pooled object
 * and unwraps its LdapContext. Any PoolException is logged and rethrown as an LdapException that
 * names the pool.
 */
package com.sylelix.naming.ldap;

import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.pool.AbstractPool;
import com.sylelix.pool.PoolException;

import javax.naming.ldap.LdapContext;

import org.apache.commons.logging.Log;

public class JLdapContextPool extends AbstractPool {
    
    protected static Log LOG = LogFactory.getLog(JLdapContextPool.class.getName());
    
    private String _name;

    public JLdapContextPool(JPooledLdapContextFactory factory,String name) {
        Assert.notNull(factory,"factory");
        setFactory(factory);
        _name = name;
        getLog().info(getName() + " is create");
    }

    public Log getLog() {
        return LOG;
    }
    
    public String getName(){
        return "JLdapContextPool[" + _name + "]";
    }
    
    public LdapContext getLdapContext() throws LdapException{
        try{
            // The cast assumes the factory produces JPooledLdapContext objects; any other type
            // surfaces as a ClassCastException, which this method does not catch.
            return ((JPooledLdapContext)allocate()).getLdapContext();
        }catch (PoolException e) {
            getLog().error(getName(),e);
            throw new LdapException(
                getName() + " failed to allocate a context",e);
        }
    }

    
}
