package com.sylelix.mail.javamail;

import com.sylelix.pool.ConstructionException;
import com.sylelix.pool.Poolable;
import com.sylelix.pool.PoolableFactory;

import java.io.Serializable;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.Transport;

/**
 * 封装javax.mail.Transport的池化对象的生成工厂.
 * <ul>
 *   <li>setHost(String host)     - mail服务主机
 *   <li>setProtocol(String name) - mail服务协议, 例如smtp
 *   <li>setAuthenticate(boolean) - mail服务是否需要认真用户和密码, 默认为false<br>
 *       值为true, javax.mail.Transport.connect("host", "user", "password")连接Mail服务<br>
 *       值为false, javax.mail.Transport.connect()
 *   <li>setUsername(String)      - 用户名字
 *   <li>setPassword(String)      - 用户密码
 * </ul>
 */
public class PoolableTransportFactory implements PoolableFactory, Serializable, Cloneable {

    private String host;
    private String protocol;
    private boolean authenticate;
    private String username;
    private String password;
    
    /**
     * 构造.
     */
    public PoolableTransportFactory() {
    }

    /**
     * 生成PoolableTransport对象.
     */
    public Poolable createPoolable() throws ConstructionException {
        // For "smtp" this sets mail.transport.protocol, mail.smtp.host, mail.smtp.auth and,
        // when a username is set, mail.smtp.user. The password stays out of the properties. A
        // null protocol or host makes Properties.put throw NullPointerException before the try block.
        Properties props = new Properties();
        props.put("mail.transport.protocol", getProtocol());
        props.put("mail." + getProtocol() + ".host", getHost());
        props.put("mail." + getProtocol() + ".auth", "" + isAuthenticate());
        if (getUsername() != null) {
            props.put("mail." + getProtocol() + ".user", getUsername());
        }
        
        // A separate session per transport, with no authenticator.
        Session session = Session.getInstance(props, null);
        
        try {
            Transport transport = session.getTransport(getProtocol());
            // Credentials are passed only when authenticate is true. Otherwise connect() uses the
            // session properties.
            if (isAuthenticate()) {
                transport.connect(getHost(), getUsername(), getPassword());
            } else {
                transport.connect();
            }
            return new PoolableTransport(session, transport);
        } catch (Throwable t) {
            ConstructionException e = new ConstructionException("Fail to create a transport", t);
            e.context().add("host", getHost());
            e.context().add("protocol", getProtocol());
            e.context().add("auth", isAuthenticate());
            e.context().add("username", getUsername());
            throw e;
        }
    }
    
    /**
     * 返回授权标志, true表示授权, false表示不授权.
     */
    public boolean isAuthenticate() {
        return authenticate;
    }
    
    /**
     * 设置授权标志, true表示授权, false表示不授权.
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
     * 返回mail服务协议, 例如smtp.
     */
    public String getProtocol() {
        return protocol;
    }
    
    /**
     * 设置mail服务协议, 例如smtp.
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
        // A shallow copy is enough, since every field is an immutable String or a boolean.
        return super.clone();
    }
}
