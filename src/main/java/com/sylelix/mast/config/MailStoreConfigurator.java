/*
 * Builds a JavaMail StorePool from host, protocol and account settings, and registers it under
 * name in RegistryStorePoolLocator. Each start replaces the pool registered under that name.
 * changed applies the settings, asks the manager to save them and, in a cluster, broadcasts
 * "config changed" tagged with this globalid. Peers holding the same id reload the stored settings
 * and restart their pool. test opens and closes one store without using the registry.
 */
package com.sylelix.mast.config;

import com.sylelix.lang.LogFactory;
import com.sylelix.mail.javamail.PoolableStoreFactory;
import com.sylelix.mail.javamail.RegistryStorePoolLocator;
import com.sylelix.mail.javamail.StorePool;
import com.sylelix.message.GenericMessage;
import com.sylelix.message.Message;
import com.sylelix.utils.Sequencer;

import java.util.Date;

import org.apache.commons.logging.Log;

public class MailStoreConfigurator implements Configurator{
	private static Log LOG=LogFactory.getLog(MailStoreConfigurator.class.getName());
	private Manager manager;
	private String globalid;
	
	private String name;
	private boolean bufferEnabled=true;
	/**
	 * The defaults of -1 for max and waitTimeout are passed as they are to StorePool in start.
	 */
	private int max=-1;
	private long waitTimeout=-1;
	private String host;
	private String protocol;
	private boolean authenticate;
	private String username;
	private String password;
	
	@Override
	public String toDescription(){
		return name;
	}
	
	public String getGlobalid() {
		if(globalid==null)
			globalid=new StringBuffer("m").append(Sequencer.numberSequence()).toString();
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

	private PoolableStoreFactory createPoolableStoreFactory(){
		PoolableStoreFactory psf=new PoolableStoreFactory();
		// The getters are read at call time, so a factory reflects the settings as they are when
		// start or test runs.
		psf.setHost(getHost());
		psf.setAuthenticate(isAuthenticate());
		psf.setProtocol(getProtocol());
		psf.setUsername(getUsername());
		psf.setPassword(getPassword());
		return psf;
	}
	
	@Override
	public void init(Manager manager) {
		this.manager=manager;
	}
	
	@Override
	public void start() throws Throwable {
		// Built before stop, so if pool construction throws, the previously registered pool
		// remains.
		StorePool pool=new StorePool(createPoolableStoreFactory(),name);
		pool.setBufferEnabled(isBufferEnabled());
		pool.setMax(getMax());
		pool.setWaitTimeout(getWaitTimeout());
		
		stop();
		RegistryStorePoolLocator.register(pool,getName());
	}

	@Override
	public boolean started() {
		try{
			// Lookup failures are treated as not started.
			if(RegistryStorePoolLocator.getStorePool(getName())!=null)
				return true;
			else
				return false;
		}catch(Throwable t){
			return false;
		}
	}
	
	@Override
	public void stop(){
		if(started()){
			try{
				RegistryStorePoolLocator.deregister(getName());
			}catch(Throwable t){LOG.warn(name, t);}
		}
	}
	
	@Override
	public void test() throws Throwable {
		// Opens one store connection and closes it physically; a failure propagates to the caller.
		createPoolableStoreFactory().createPoolable().physicalClose();
	}

	@Override
	public String changed() {
		try {
            start();
        }catch(Throwable t){
        	LOG.warn(name, t);
            return "您的设置有误，细节请见系统日志。\r\n为安全起见，您现在的设置系统没有保存。";
        }
        // Saved only after start succeeded; an exception from save is not caught here.
        manager.save(getGlobalid());
        if(manager.isClusterMember()){
        	GenericMessage msg=new GenericMessage();
        	msg.setCreateTime(new Date());
        	msg.setFrom(getGlobalid());
        	msg.setSubject("config changed");
        	manager.send(msg);
        }
        return "设置生效并已成功重启";
	}
	
	@Override
	public boolean accept(Message msg) {
		// Only "config changed" notices from the sender with this globalid are accepted.
		if(getGlobalid().equals(msg.getFrom())&&"config changed".equals(msg.getSubject())){
			return true;
		}
		return false;
	}
	@Override
	public void consume(Message msg) {
		try{
			// Reloads the stored settings before restarting so the new pool uses them; errors are
			// logged and swallowed.
			manager.load(getGlobalid());
			start();
		}catch(Throwable t){
			LOG.warn(name,t);
		}
	}
}
