/*
 * Builds a mail transport pool from the host, protocol and credential settings and registers it
 * under the configurator's name, replacing any pool already registered there. A settings change
 * goes through changed(). That method calls start() to rebuild and re-register the pool, has the
 * manager save the settings keyed by the global id and, in a cluster, broadcasts "config changed"
 * from that id. Peers pick the message up through accept() and consume(), which reload the saved
 * settings and call start() again. init() has to run before changed() or consume(), since both use
 * the stored manager.
 */
package com.sylelix.mast.config;

import com.sylelix.lang.LogFactory;
import com.sylelix.mail.javamail.PoolableTransportFactory;
import com.sylelix.mail.javamail.RegistryTransportPoolLocator;
import com.sylelix.mail.javamail.TransportPool;
import com.sylelix.message.GenericMessage;
import com.sylelix.message.Message;
import com.sylelix.utils.Sequencer;

import java.util.Date;

import org.apache.commons.logging.Log;

public class MailTransportConfigurator implements Configurator {
    private static Log LOG=LogFactory.getLog(MailTransportConfigurator.class.getName());
    
    private Manager manager;
    
    /**
     * Serves both as the key for manager.save/load and as the sender of cluster messages, so peers
     * match messages on it; it is created lazily when none was set.
     */
    private String globalid;
    private String name;

    private boolean bufferEnabled = true;
    /**
     * The -1 defaults for max and waitTimeout are handed to the pool unchanged by start(); what
     * they mean is up to TransportPool.
     */
    private int max  = -1;
    private long waitTimeout = -1;
    
    private String host;
    private String protocol;
    private boolean authenticate;
    private String username;
    private String password;
    
    public String toDescription(){
        return name;
    }
    public String getGlobalid(){
        // Generated once as "m" followed by the next value of Sequencer.numberSequence(), so a
        // value of 42 gives "m42". Later calls return the same string, so saving, loading and
        // message origin all use one id.
        if(globalid == null)
            globalid = new StringBuffer("m").append(Sequencer.numberSequence()).toString();
        return globalid;
    }
    public void setGlobalid(String globalid) {
        this.globalid = globalid;
    }    
    public boolean isBufferEnabled() {
        return bufferEnabled;
    }
    public void setBufferEnabled(boolean bufferEnabled) {
        this.bufferEnabled = bufferEnabled;
    }
    public int getMax() {
        return max;
    }
    public void setMax(int max) {
        this.max = max;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public long getWaitTimeout() {
        return waitTimeout;
    }
    public void setWaitTimeout(long waitTimeout) {
        this.waitTimeout = waitTimeout;
    }


    public boolean isAuthenticate() {
        return authenticate;
    }
    public void setAuthenticate(boolean authenticate) {
        this.authenticate = authenticate;
    }
    public String getHost() {
        return host;
    }
    public void setHost(String host) {
        this.host = host;
    }
    public String getProtocol() {
        return protocol;
    }
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * Each call builds a fresh factory from the current field values, so test() and start() always
     * see the latest settings.
     */
    private PoolableTransportFactory createPoolableTransportFactory(){
        PoolableTransportFactory psf = new PoolableTransportFactory();
        psf.setHost(getHost());
        psf.setAuthenticate(isAuthenticate());
        psf.setProtocol(getProtocol());
        psf.setUsername(getUsername());
        psf.setPassword(getPassword());
        return psf;
    }    
    
    public void init(Manager manager) {
        this.manager = manager;
    }

    public void start() throws Throwable {
        // The pool is built before stop(), so if construction throws, the pool already registered
        // under this name stays in place.
        TransportPool pool = new TransportPool(createPoolableTransportFactory(), name);
        pool.setBufferEnabled(isBufferEnabled());
        pool.setMax(getMax());
        pool.setWaitTimeout(getWaitTimeout());
        
        // Removes any pool registered under the same name, so the register call below leaves
        // exactly one pool per name.
        stop();//唯一    
        RegistryTransportPoolLocator.register(pool, getName());
    }
    /**
     * Reports true only when the registry returns a pool for the name; any exception from the
     * lookup is treated as not started.
     */
    public boolean started() {
        try{
               TransportPool pool = RegistryTransportPoolLocator.getTransportPool(getName());
                if(pool!=null)
                    return true;
        }catch(Throwable t){}
        return false;
    }
    /**
     * A deregistration failure is logged and not thrown, so start() can still go on to register
     * the new pool.
     */
    public void stop(){
        if(started()){
            try{
                RegistryTransportPoolLocator.deregister(getName());
            }catch(Throwable t){
                LOG.warn(name,t);
            }
        }
    }
    /**
     * Opens one transport through a new factory and closes it physically; nothing is registered,
     * so this only checks that the settings can connect.
     */
    public void test() throws Throwable{
        createPoolableTransportFactory().createPoolable().physicalClose();
    }

    /**
     * Returns a message for the user. If start() throws, it logs the error and returns the error
     * text without saving or broadcasting. Otherwise it saves the settings and notifies the
     * cluster.
     */
    public String changed() {
        try{
            start();
        }catch(Throwable t){
            LOG.warn(name,t);
            return "您的设置有误，细节请见系统日志。\r\n为安全起见，您现在的设置系统没有保存。";
        }
        // Saving happens only after a successful start, so settings that fail are never persisted.
        manager.save(getGlobalid());
        if(manager.isClusterMember()){
            GenericMessage msg = new GenericMessage();
            msg.setCreateTime(new java.util.Date());
            msg.setFrom(getGlobalid());
            msg.setSubject("config changed");
            manager.send(msg);
        }
        return "设置生效并已成功重启";
    }
    /**
     * 只监听当前配置器发出的特定subject的消息
     */
    public boolean accept(Message msg) {
        // Matches only messages sent from this configurator's own id with the "config changed"
        // subject.
        if( getGlobalid().equals(msg.getFrom()) && "config changed".equals(msg.getSubject())){
            return true;
        }
        return false;
    }
    /**
     * 重载并重启当前配置器
     */
    public void consume(Message msg) {
        // Exceptions from load or start are logged rather than thrown, so a failed reload on a
        // peer does not reach the message sender.
        try{
            manager.load(getGlobalid());
            start();//重启以使新配置生效
        }catch(Throwable t){
            LOG.warn(name,t);
        }
    }

}
