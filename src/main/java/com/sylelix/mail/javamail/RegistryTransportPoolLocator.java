/*
 * Locates TransportPool objects in the registry from RegistryUtil, under "res/javamail/transport/"
 * plus a name. An instance resolves its stored name through the static getTransportPool and
 * rethrows registry errors as MailException. The static register methods bind a pool, either one
 * passed in or one built from a factory. deregister unbinds a pool and marks it closed.
 */
package com.sylelix.mail.javamail;

import com.sylelix.lang.Assert;
import com.sylelix.mail.MailException;
import com.sylelix.naming.RegistryException;
import com.sylelix.naming.RegistryUtil;

/**
 * 从公共资源得到封装javax.mail.Transport的连接池.
 * @see TransportPool
 */
public class RegistryTransportPoolLocator implements TransportPoolLocator {
    
    /**
     * Example: the name "out" maps to the key "res/javamail/transport/out".
     */
    public static final String PREFIX = "res/javamail/transport/";
     
    /**
     * The name relative to PREFIX that getTransportPool() looks up.
     */
    private String _name;
    
    /**
     * 构造.
     */
    public RegistryTransportPoolLocator() {
    }
    
    /**
     * 构造.
     * @param   name    存储在Registry中的名字
     */
    public RegistryTransportPoolLocator(String name) {
        _name = name;
    }
    
    /**
     * 返回Registry中存储的名字.
     */
    public String getName() {
        return _name;
    }
    
    /**
     * 设置Registry中存储的名字.
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * 从Registry得到封装javax.mail.Transport的连接池.
     * @see TransportPool
     */
    public TransportPool getTransportPool() throws MailException {
        try {
            // A missing binding or one of another type arrives as RegistryException and leaves as
            // MailException.
            return getTransportPool(_name);
        } catch (RegistryException e) {
            throw new MailException(e);
        }
    }
    
    /**
     * 生成连接池, 并将连接池注册到Registry中.
     * @param   factory     PoolableTransportFactory
     * @param   name        注册到Registry中的名字
     * @see     TransportPool
     */
    static public void register(PoolableTransportFactory factory, String name) throws RegistryException {
        // Builds a new TransportPool from the factory, with the binding name as its own name, and
        // binds it.
        RegistryUtil.getRegistry().bind(PREFIX + name, new TransportPool(factory, name));
    }
    
    /**
     * 将连接池注册到Registry中.
     * @param   pool        存储到Registry中的TransportPool
     * @param   name        注册到Registry中的名字
     * @see     TransportPool
     */
    static public void register(TransportPool pool, String name) throws RegistryException {
        // These checks run before bind, so an empty name or a null pool never reaches the
        // registry.
        Assert.hasLength(name, "name");
        
        Assert.notNull(pool, "pool");
        
        RegistryUtil.getRegistry().bind(PREFIX + name, pool);
    }
    
    /**
     * 从Registry中删除TransportPool并关闭连接池.
     * @param   name        已注册到Registry中的名字
     * @see     TransportPool
     */
    static public void deregister(String name) throws RegistryException {
        Assert.notNull(name, "name");
        
        Object obj = RegistryUtil.getRegistry().lookup(PREFIX + name);
        // Nothing bound means nothing to close, so the call returns quietly.
        if (obj == null) {
            // no such object stored in registry
            return;
        }
        // A binding of another type stays bound and is reported.
        if (!(obj instanceof TransportPool)) {
            // invalidate object
            throw new RegistryException("Binding is not instance of "
                                            + TransportPool.class.getName()
                                            + ":"
                                            + name);
        }
        // The binding is removed first and the pool is then closed, so the name stops resolving
        // before the pool shuts.
        RegistryUtil.getRegistry().unbind(PREFIX + name);
        ((TransportPool)obj).setClosed(true);
    }

    /**
     * 从Registry中得到TransportPool.
     * @param   name        已注册到Registry中的名字
     * @see     TransportPool
     */
    static public TransportPool getTransportPool(String name) throws RegistryException {
        Assert.notNull(name, "name");
        Object obj = RegistryUtil.getRegistry().lookup(PREFIX + name);
        // Absence is an error, so callers get either a TransportPool or an exception.
        if (obj == null) {
            throw new RegistryException("TransportPool not exists:" + name);
        }
        
        if (!(obj instanceof TransportPool)) {
            // invalidate object
            throw new RegistryException("Binding is not instance of "
                                            + TransportPool.class.getName()
                                            + ":"
                                            + name);
        }
        
        return (TransportPool)obj;
    }
}
