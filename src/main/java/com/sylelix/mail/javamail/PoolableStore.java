/*
 * Wraps one connected javax.mail Store and its Session as a pooled object, with an id "#n" taken
 * from a counter shared by all PoolableStore instances. getStore builds a new proxy on every call.
 * Each proxy forwards to the same wrapped store, except close, which goes to the owner's
 * logicalClose and so leaves the connection open. isHealth asks the wrapped store whether it is
 * connected, and physicalClose really closes the store and drops the reference.
 */
package com.sylelix.mail.javamail;

import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.pool.AbstractPoolable;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.event.ConnectionListener;
import javax.mail.event.FolderListener;
import javax.mail.event.StoreListener;

import org.apache.commons.logging.Log;

/**
 * 封装javax.mail.Store的池化对象.
 * @see     javax.mail.Store
 * @see     StorePool
 */
public class PoolableStore extends AbstractPoolable {
    
    /**
     * 日志对象.
     */
    protected static Log LOG = LogFactory.getLog(PoolableStore.class.getName());
    
    /**
     * 锁, 生成PoolableStore的标识名字.
     */
    protected static Object LOCK = new Object();

    /**
     * 生成PoolableStore的标识名字的计数器.
     */
    protected static int COUNTER = 0;
    
    /**
     * java.mail.Session.
     */
    private Session _session;
    
    /**
     * java.mail.Store.
     */
    private Store _store;
    
    /**
     * the id of this object
     */
    private String _id;
    
    /**
     * 构造.
     * @param   session     java.mail.Session
     * @param   store       java.mail.Store
     */
    public PoolableStore(Session session, Store store) {
        // Both references are required, because StoreProxy later reads the session and the store's
        // URLName from these fields.
        Assert.notNull(session, "session");
        Assert.notNull(store, "store");
        
        _session = session;
        _store = store;
        
        // COUNTER is static and shared, so the increment runs under LOCK and two threads never get
        // the same id: the first instance gets "#0" and the third gets "#2". PoolableTransport
        // keeps its own counter, so the same ids also occur there.
        synchronized (LOCK) {
            _id = new StringBuffer("#").append(COUNTER ++).toString();
        }
    }

    /**
     * 返回java.mail.Session.
     */
    public Session getSession() {
        return _session;
    }
    
    /**
     * 返回封装的javax.mail.Store,重载close()方法.
     */
    public Store getStore() {
        // Every call returns a new StoreProxy bound to this owner. All proxies share the one
        // wrapped store, so closing any of them reaches this owner's logicalClose.
        return new StoreProxy(this);
    }
    
    /**
     * 日志对象.
     */
    public Log getLog() {
        return LOG;
    }

    /**
     * 返回PoolableStore的标识名字.
     */
    public String getId() {
        return _id;
    }
    
    /**
     * 验证PoolableStore是否健康
     */
    public boolean isHealth() {
        try {
            // Health means only that the wrapped store reports a connection. Any throwable counts
            // as unhealthy, including one from a null _store after physicalClose.
            return _store.isConnected();
        } catch (Throwable t) {
            // The cause is kept in the inherited _unhealthCause field instead of being thrown, so
            // the caller sees only false.
            _unhealthCause = t;
            return false;
        }
    }
    
    /**
     * 物理关闭Store
     */
    public void physicalClose() {
        // The null check makes a second physicalClose do nothing.
        if (_store != null) {
            try {
                _store.close();
            } catch (Throwable t) {
                // A close failure is logged and not rethrown, so the reference below is still
                // cleared.
                getLog().error("close store", t);
            }
            
            _store = null;
        }
    }
    
    /**
     * This Store subclass is what callers receive. Every override except close forwards straight
     * to owner._store, so folders, listeners and connection state all belong to the shared wrapped
     * store.
     */
    static private class StoreProxy extends Store {
        
        final PoolableStore owner;
        
        private StoreProxy(PoolableStore store) {
            // The Store superclass constructor needs a session and a URLName, and both come from
            // the owner, so the proxy reports the same URL as the wrapped store.
            super(store._session, store._store.getURLName());
            owner = store;
        }
        
        public Folder getDefaultFolder() throws MessagingException {
            return owner._store.getDefaultFolder();
        }
        
        public Folder getFolder(String name) throws MessagingException {
            return owner._store.getFolder(name);
        }
        
        public Folder getFolder(URLName url) throws MessagingException {
            return owner._store.getFolder(url);
        }

        public void addConnectionListener(ConnectionListener listener) {
            owner._store.addConnectionListener(listener);
        }
        
        public void addFolderListener(FolderListener listener) {
            owner._store.addFolderListener(listener);
        }
        
        public void addStoreListener(StoreListener listener) {
            owner._store.addStoreListener(listener);
        }
        
        /**
         * Closing the proxy never disconnects. It passes control to the owner's logicalClose, and
         * only physicalClose ends the connection.
         */
        public void close() throws MessagingException {
            owner.logicalClose();
        }
        
        public void connect() throws MessagingException {
            owner._store.connect();
        }
        
        public void connect(String host, int port, String user, String password) throws MessagingException {
            owner._store.connect(host, port, user, password);
        }

        public void connect(String host, String user, String password) throws MessagingException {
            owner._store.connect(host, user, password);
        }

        public boolean equals(Object object) {
            return owner._store.equals(object);
        }
        
        public Folder[] getPersonalNamespaces() throws MessagingException {
            return owner._store.getPersonalNamespaces();
        }
        
        public Folder[] getSharedNamespaces() throws MessagingException {
            return owner._store.getSharedNamespaces();
        }
        
        public URLName getURLName() {
            return owner._store.getURLName();
        }
        
        public Folder[] getUserNamespaces(String user) throws MessagingException {
            return owner._store.getUserNamespaces(user);
        }
        
        public int hashCode() {
            return owner._store.hashCode();
        }
        
        public boolean isConnected() {
            return owner._store.isConnected();
        }
        
        public void removeConnectionListener(ConnectionListener listener) {
            owner._store.removeConnectionListener(listener);
        }
        
        public void removeFolderListener(FolderListener listener) {
            owner._store.removeFolderListener(listener);
        }
        
        public void removeStoreListener(StoreListener listener) {
            owner._store.removeStoreListener(listener);
        }
        
        public String toString() {
            return owner._store.toString();
        }
    }
}
