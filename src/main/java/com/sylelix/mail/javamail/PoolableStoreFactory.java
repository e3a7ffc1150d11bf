package com.sylelix.mail.javamail;

import com.sylelix.pool.ConstructionException;
import com.sylelix.pool.Poolable;
import com.sylelix.pool.PoolableFactory;

import java.io.Serializable;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.Store;

/**
 * 封装javax.mail.Store的池化对象的生成工厂.
 * <ul>
 *   <li>setHost(String host)     - mail服务主机
 *   <li>setProtocol(String name) - mail服务协议, 例如pop3, imap
 *   <li>setAuthenticate(boolean) - mail服务是否需要认真用户和密码, 默认为false<br>
 *       值为true, javax.mail.Store.connect("host", "user", "password")连接Mail服务<br>
 *       值为false, javax.mail.Store.connect()
 *   <li>setUsername(String)      - 用户名字
 *   <li>setPassword(String)      - 用户密码
 * </ul>
 */
public class PoolableStoreFactory implements PoolableFactory, Serializable, Cloneable {
    
    private String host;
    private String protocol;
    private boolean authenticate;
    private String username;
    private String password;
    
    /**
     * 构造.
     */
    public PoolableStoreFactory() {
    }

    /**
     * 生成封装javax.mail.Store的池化对象.
     */
    public Poolable createPoolable() throws ConstructionException {
        // With protocol "imap" the keys are mail.store.protocol, mail.imap.host, mail.imap.auth
        // ("true"/"false") and, when a username is set, mail.imap.user. The password is never put
        // in the properties. Properties rejects null values, so protocol and host must be set even
        // when authenticate is false. These lines run outside the try, so that NullPointerException
        // is not wrapped.
        Properties props = new Properties();
        props.put("mail.store.protocol", getProtocol());
        props.put("mail." + getProtocol() + ".host", getHost());
        props.put("mail." + getProtocol() + ".auth", "" + isAuthenticate());
        if (getUsername() != null) {
            props.put("mail." + getProtocol() + ".user", getUsername());
        }
        
        // Each poolable gets its own session, built from these properties and with no
        // authenticator.
        Session session = Session.getInstance(props, null);
        
        try {
            Store store = session.getStore(getProtocol());
            // Only the authenticated path passes credentials. Otherwise connect() relies on the
            // session properties.
            if (isAuthenticate()) {
                store.connect(getHost(), getUsername(), getPassword());
            } else {
                store.connect();
            }
            return new PoolableStore(session, store);
        } catch (Throwable t) {
            ConstructionException e = new ConstructionException("Fail to create a store", t);
            e.context().add("host", getHost());
            e.context().add("protocol", getProtocol());
            e.context().add("auth", isAuthenticate());
            e.context().add("username", getUsername());
            throw e;
        }
    }
    
    /**
     * 返回授权标志, true表示授权, false表示不授权
     */
    public boolean isAuthenticate() {
        return authenticate;
    }
    
    /**
     * 设置授权标志, true表示授权, false表示不授权
     */
    public void setAuthenticate(boolean authenticate) {
        this.authenticate = authenticate;
    }
    
    /**
     * 返回mail服务主机.
     */
    public String getHost() {
        return host;
    }

    /**
     * 设置mail服务主机.
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * 返回用户密码.
     */
    public String getPassword() {
        return password;
    }
    
    /**
     * 设置用户密码.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 返回mail服务协议, 例如pop3, imap.
     */
    public String getProtocol() {
        return protocol;
    }
    
    /**
     * 设置mail服务协议, 例如pop3, imap.
     */
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * 返回用户名字.
     */
    public String getUsername() {
        return username;
    }
    
    /**
     * 设置用户名字.
     */
    public void setUsername(String username) {
        this.username = username;
    }
    
    /**
     * 克隆对象.
     */
    public Object clone() throws CloneNotSupportedException {
        // The copy is shallow. All fields are Strings or a boolean, so the clone shares no state
        // it could mutate.
        return super.clone();
    }
}
