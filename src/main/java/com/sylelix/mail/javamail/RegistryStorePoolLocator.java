/*
 * Finds, binds and unbinds StorePool objects in the registry from RegistryUtil, under keys built
 * from PREFIX plus a name. An instance holds one name and resolves it through the static
 * getStorePool, turning RegistryException into MailException. The static register and deregister
 * methods manage the bindings, and deregister also marks the pool closed.
 */
package com.sylelix.mail.javamail;

import com.sylelix.lang.Assert;
import com.sylelix.mail.MailException;
import com.sylelix.naming.RegistryException;
import com.sylelix.naming.RegistryUtil;

/**
 * 从公共资源得到封装javax.mail.Store的连接池.
 * @see StorePool
 */
public class RegistryStorePoolLocator implements StorePoolLocator {
    
    /**
     * Key prefix: the name "inbox" is bound at "res/javamail/store/inbox".
     */
    public static final String PREFIX = "res/javamail/store/";
     
    /**
     * The name without the prefix, set by the constructor or by setName before getStorePool is
     * called.
     */
    private String _name;
    
    /**
     * 构造.
     */
    public RegistryStorePoolLocator() {
    }
    
    /**
     * 构造.
     * @param   name    存储在Registry中的名字
     */
    public RegistryStorePoolLocator(String name) {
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
     * 从Registry得到封装javax.mail.Store的连接池.
     * @see StorePool
     */
    public StorePool getStorePool() throws MailException {
        try {
            // Registry failures, including a missing binding or one of the wrong type, reach
            // callers of the locator interface as MailException.
            return getStorePool(_name);
        } catch (RegistryException e) {
            throw new MailException(e);
        }
    }
    
    /**
     * 生成连接池, 并将连接池注册到Registry中.
     * @param   factory     PoolableStoreFactory
     * @param   name        注册到Registry中的名字
     * @see     StorePool
     */
    static public void register(PoolableStoreFactory factory, String name) throws RegistryException {
        Assert.hasLength(name, "name");
        
        // The new pool takes the binding name as its own, so its getName reads "StorePool[name]".
        RegistryUtil.getRegistry().bind(PREFIX + name, new StorePool(factory, name));
    }
    
    /**
     * 将连接池注册到Registry中.
     * @param   pool        存储到Registry中的StorePool
     * @param   name        注册到Registry中的名字
     * @see     StorePool
     */
    static public void register(StorePool pool, String name) throws RegistryException {
        Assert.hasLength(name, "name");
        
        RegistryUtil.getRegistry().bind(PREFIX + name, pool);
    }
    
    /**
     * 从Registry中删除StorePool并关闭连接池.
     * @param   name        已注册到Registry中的名字
     * @see     StorePool
     */
    static public void deregister(String name) throws RegistryException {
        Assert.hasLength(name, "name");
        
        Object obj = RegistryUtil.getRegistry().lookup(PREFIX + name);
        // Here a name with nothing bound is not an error, unlike in getStorePool.
        if (obj == null) {
            // no such object stored in registry
            return;
        }
        // A binding of another type is left in place and reported instead of being unbound.
        if (!(obj instanceof StorePool)) {
            // invalidate object
            throw new RegistryException("Binding is not instance of "
                                            + StorePool.class.getName()
                                            + ":"
                                            + name);
        }
        // The binding is removed first and the pool is then marked closed, so new lookups stop
        // finding it.
        RegistryUtil.getRegistry().unbind(PREFIX + name);
        ((StorePool)obj).setClosed(true);
    }

    /**
     * 从Registry中得到StorePool.
     * @param   name        已注册到Registry中的名字
     * @see     StorePool
     */
    static public StorePool getStorePool(String name) throws RegistryException {
        Object obj = RegistryUtil.getRegistry().lookup(PREFIX + name);
        if (obj == null) {
            // A missing binding fails here, so getStorePool never returns null.
            throw new RegistryException("StorePool not exists:" + name);
        }
        
        if (!(obj instanceof StorePool)) {
            // invalidate object
            throw new RegistryException("Binding is not instance of "
                                            + StorePool.class.getName()
                                            + ":"
                                            + name);
        }
        
        return (StorePool)obj;
    }
}
