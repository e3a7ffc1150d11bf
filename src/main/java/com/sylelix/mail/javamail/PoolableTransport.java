/*
 * Wraps one connected javax.mail Transport and its Session as a pooled object, with an id "#n"
 * from a counter shared by all PoolableTransport instances. getTransport returns a new proxy on
 * each call. The proxy forwards connecting, sending and listener calls to the single wrapped
 * transport, while its close goes to the owner's logicalClose. isHealth and physicalClose act on
 * the wrapped transport directly.
 */
package com.sylelix.mail.javamail;

import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.pool.AbstractPoolable;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;
import javax.mail.event.ConnectionListener;
import javax.mail.event.TransportListener;

import org.apache.commons.logging.Log;

/**
 * 封装javax.mail.Transport的池化对象.
 * @see     javax.mail.Transport
 * @see     TransportPool
 */
public class PoolableTransport extends AbstractPoolable {
    
    /**
     * 日志对象.
     */
    protected static Log LOG = LogFactory.getLog(PoolableTransport.class.getName());
    
    /**
     * 锁, 生成PoolableTransport的标识名字.
     */
    protected static Object LOCK = new Object();

    /**
     * 生成PoolableTransport的标识名字的计数器.
     */
    protected static int COUNTER = 0;
    
    /**
     * The session the transport belongs to; TransportProxy passes it to the Transport superclass
     * constructor.
     */
    private Session _session;

    /**
     * The live transport shared by every proxy; physicalClose sets it to null.
     */
    private Transport _transport;
    
    /**
     * the id of this object
     */
    private String _id;
    
    /**
     * 构造.
     * @param   session     java.mail.Session
     * @param   transport   java.mail.Transport
     */
    public PoolableTransport(Session session, Transport transport) {
        Assert.notNull(session, "session");
        Assert.notNull(transport, "transport");
        
        _session = session;
        _transport = transport;
        
        // The static counter is guarded by LOCK so concurrent constructors never share an id: two
        // instances built in turn get "#0" and "#1".
        synchronized (LOCK) {
            _id = new StringBuffer("#").append(COUNTER++).toString();
        }
    }

    /**
     * 返回java.mail.Session.
     */
    public Session getSession() {
        return _session;
    }
    
    /**
     * 返回封装的Transport,重载close()方法.
     */
    public Transport getTransport() {
        // Returns a fresh proxy on each call, and every such proxy shares this owner and its
        // transport.
        return new TransportProxy(this);
    }
    
    /**
     * 返回日志对象.
     */
    public Log getLog() {
        return LOG;
    }

    /**
     * 返回PoolableTransport的标识名字.
     */
    public String getId() {
        return _id;
    }
    
    /**
     * 验证PoolableTransport是否健康
     */
    public boolean isHealth() {
        try {
            // Healthy only while the wrapped transport reports a connection. Any throwable yields
            // false, including one from a null _transport after physicalClose.
            return _transport.isConnected();
        } catch (Throwable t) {
            // Stored in the inherited field so the caller can learn why the check failed.
            _unhealthCause = t;
            return false;
        }
    }

    /**
     * 物理关闭Transport
     */
    public void physicalClose() {
        // The guard makes repeated calls harmless.
        if (_transport != null) {
            try {
                _transport.close();
            } catch (Throwable t) {
                // Close errors are only logged, so the cleanup below still runs.
                getLog().error("close transport", t);
            }
            
            // Cleared even when close failed, so this owner no longer holds the transport.
            _transport = null;
        }
    }
    
    /**
     * This Transport subclass is what callers receive; every override except close forwards to
     * owner._transport.
     */
    static private class TransportProxy extends Transport {
        
        final PoolableTransport owner;
        
        private TransportProxy(PoolableTransport transport) {
            super(transport._session, transport._transport.getURLName());
            owner = transport;
        }
        
        public void addConnectionListener(ConnectionListener listener) {
            owner._transport.addConnectionListener(listener);
        }
        
        public void addTransportListener(TransportListener listener) {
            owner._transport.addTransportListener(listener);
        }
        
        /**
         * Does not disconnect; the owner's logicalClose decides what happens next.
         */
        public void close() throws MessagingException {
            owner.logicalClose();
        }
        
        public void connect() throws MessagingException {
            owner._transport.connect();
        }
        
        public void connect(String host, int port, String user, String password) throws MessagingException {
            owner._transport.connect(host, port, user, password);
        }
        
        public void connect(String host, String user, String password) throws MessagingException {
            owner._transport.connect(host, user, password);
        }

        public boolean equals(Object object) {
            return owner._transport.equals(object);
        }
        
        public URLName getURLName() {
            return owner._transport.getURLName();
        }
        
        public int hashCode() {
            return owner._transport.hashCode();
        }
        
        public boolean isConnected() {
            return owner._transport.isConnected();
        }
        
        public void removeConnectionListener(ConnectionListener listener) {
            owner._transport.removeConnectionListener(listener);
        }
        
        public void removeTransportListener(TransportListener listener) {
            owner._transport.removeTransportListener(listener);
        }
        
        /**
         * Messages go out on the wrapped transport and use its existing connection.
         */
        public void sendMessage(Message message, Address[] addresses) throws MessagingException {
            owner._transport.sendMessage(message, addresses);
        }
        
        public String toString() {
            return owner._transport.toString();
        }
    }
}
