/*
 * Runs the generic AbstractPool as a named pool of PoolableTransport objects made by a
 * PoolableTransportFactory, and turns pool allocation failures into MailException.
 */
package com.sylelix.mail.javamail;

import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.mail.MailException;
import com.sylelix.pool.AbstractPool;
import com.sylelix.pool.PoolException;

import org.apache.commons.logging.Log;

/**
 * 邮件传输连接池
 */
public class TransportPool extends AbstractPool
{
    protected static Log LOG = LogFactory.getLog(TransportPool.class.getName());

    private String _name;
    /**
     * 
     * @param factory
     * @param name
     */
    public TransportPool(PoolableTransportFactory factory,String name)
    {
        Assert.notNull(factory,"factory");
        // The name must be non-empty because getName puts it into every log line and exception
        // message of this pool.
        Assert.hasLength(name,"name");
        setFactory(factory);
        _name = name;
        getLog().info(getName() + " is create");
    }

    public Log getLog()
    {
        return LOG;
    }

    public String getName()
    {
        return "TransportPool[" + _name + "]";
    }
    
    /**
     * 从池中分配一个PoolableTransport
     * 
     * @return 分配到的PoolableTransport
     * @throws MailException 如果分配失败
     */
    public PoolableTransport getPoolableTransport() throws MailException
    {
        try
        {
            // The cast relies on the factory given to the constructor producing PoolableTransport
            // instances.
            return (PoolableTransport)allocate();
        }
        catch (PoolException e)
        {
            throw new MailException(getName() + " failed to allocate a PoolableTransport",e);
        }
    }
}
