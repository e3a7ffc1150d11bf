package com.sylelix.mail.javamail;

import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.mail.MailException;
import com.sylelix.pool.AbstractPool;
import com.sylelix.pool.PoolException;

import org.apache.commons.logging.Log;

/**
 * a pool of PoolableStore
 */
public class StorePool extends AbstractPool {
    /**
     * log 
     */
    protected static Log LOG = LogFactory.getLog(StorePool.class.getName());

    /**
     * name of this pool
     */
    private String _name;

    /**
     * create PoolableStore source with poolable resource factory
     * @param factory PoolableResource source
     * @param name    name of this pool
     */
    public StorePool(PoolableStoreFactory factory, String name) {
        // A non-null factory and a non-empty name are required.
        Assert.notNull(factory, "factory");
        Assert.hasLength(name, "name");

        setFactory(factory);
        _name = name;

        getLog().info(getName() + " is create");
    }

    /**
     * return log
     */
    public Log getLog() {
        return LOG;
    }

    /**
     * return pool name
     */
    public String getName() {
        // For name "mail" this gives "StorePool[mail]", used in log and error messages.
        return new StringBuffer("StorePool[").append(_name).append("]").toString();
    }

    /**
     * allocate a PoolableStore
     * @return PoolableStore
     */
    public PoolableStore getPoolableStore() throws MailException {
        try {
            // The cast relies on the factory producing PoolableStore objects. Pool failures are
            // rethrown as MailException carrying the pool name.
            return (PoolableStore)allocate();
        } catch (PoolException e) {
            throw new MailException(getName() + " failed to allocate a PoolableStore", e);
        }
    }
}
