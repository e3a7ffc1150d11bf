/*
 * Gives a pool a name and a log. Allocation and the rest of the pooling come from the inherited
 * AbstractPool, which is fed by the factory passed to the constructor; that factory must not be
 * null.
 */
package com.sylelix.naming.ldap;

import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.pool.AbstractPool;
import com.sylelix.pool.PoolableFactory;

import org.apache.commons.logging.Log;

public class LdapOperatorPool extends AbstractPool {
    protected static Log LOG = LogFactory.getLog(LdapOperatorPool.class.getName());

    private String _name;

    public LdapOperatorPool(PoolableFactory factory, String name) {
        Assert.notNull(factory, "factory");
        setFactory(factory);
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public org.apache.commons.logging.Log getLog() {
        return LOG;
    }
}
