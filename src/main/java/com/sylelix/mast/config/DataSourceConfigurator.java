/*
 * Builds a pooled JDataSource from the driver, url, account, schema and connection properties, and
 * registers it under name in RegistryDataSourceLocator. Each start replaces any data source
 * already registered under that name. changed applies the settings, asks the manager to save them
 * and, in a cluster, broadcasts a "config changed" notice tagged with this globalid. Peers accept
 * that notice, reload the stored settings through the manager and rebuild their own data source.
 * test opens one connection without touching the registry.
 */
package com.sylelix.mast.config;

import com.sylelix.lang.LogFactory;
import com.sylelix.message.GenericMessage;
import com.sylelix.message.Message;
import com.sylelix.sql.JConnection;
import com.sylelix.sql.JConnectionFactory;
import com.sylelix.sql.JDataSource;
import com.sylelix.sql.RegistryDataSourceLocator;
import com.sylelix.utils.Sequencer;

import java.util.Date;
import java.util.Properties;

import org.apache.commons.logging.Log;

public class DataSourceConfigurator implements Configurator{
	private static Log LOG=LogFactory.getLog(DataSourceConfigurator.class.getName());
	private Manager manager;
	private String globalid;
	
	private String name;
	private boolean bufferEnabled=true;
	/**
	 * max and waitTimeout default to -1 and are handed unchanged to JDataSource in start.
	 */
	private int max=-1;
	private long waitTimeout=-1;
	private String driver;
	private String url;
	private String username;
	private String password;
	private String schema;
	private Properties connectionProperties;
	
	@Override
	public String toDescription(){
		return name;
	}
	
	public String getGlobalid() {
		// Lazily set to "m" plus a sequence number and kept afterwards; accept relies on it
		// staying the same.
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

	public Properties getConnectionProperties() {
		// Created on first use, so createJConnectionFactory can always copy from it even when no
		// properties were configured.
		if(connectionProperties==null)
			connectionProperties=new Properties();
		return connectionProperties;
	}

	public void setConnectionProperties(Properties connectionProperties) {
		this.connectionProperties = connectionProperties;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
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

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	@Override
	public void init(Manager manager) {
		this.manager=manager;
	}
	
	@Override
	public void start() throws Throwable {
		// The new data source is fully built before stop, so an exception here leaves the old
		// registration active.
		JDataSource jds=new JDataSource(createJConnectionFactory(),name);
		jds.setBufferEnabled(bufferEnabled);
		jds.setWaitTimeout(this.waitTimeout);
		jds.setMax(max);
		// Deregistering first means register always finds the name free, whether or not one was
		// started before.
		stop();
		RegistryDataSourceLocator.register(jds,name);
	}

	@Override
	public boolean started() {
		try{
			if(RegistryDataSourceLocator.getJDataSource(name)!=null)
				return true;
			else
				return false;
		}catch(Throwable t){
			return false;
		}
	}
	
	@Override
	public void stop() {
		if(started()){
			try{
				RegistryDataSourceLocator.deregister(name);
			}catch(Throwable t){
				LOG.error(name, t);
			}
		}
	}
	
	@Override
	public void test() throws Throwable {
		JConnection jc=null;
        try{
            // Opens one real connection and physically closes it in finally so the probe does not
            // linger; any failure reaches the caller.
            jc=(JConnection)createJConnectionFactory().createJPooledConnection();
        }catch(Throwable t){
            throw t;
        }finally{
            if(jc!=null)jc.physicalClose();
        }
	}
	
	private JConnectionFactory createJConnectionFactory() throws ClassNotFoundException{
		Properties props=new Properties();
		// putAll copies only the table entries into a fresh Properties, so the factory gets its
		// own snapshot and later edits to getConnectionProperties do not reach it; defaults of the
		// source Properties are not carried over.
		props.putAll(getConnectionProperties());
		JConnectionFactory jcf=new JConnectionFactory();
		jcf.setDriver(driver);
		jcf.setUrl(url);
		jcf.setUsername(username);
		jcf.setPassword(password);
		jcf.setSchema(schema);
		jcf.setConnectionProperties(props);
		return jcf;
	}

	@Override
	public String changed() {
		try {
            start();
        }catch(Throwable t){
        	LOG.warn(name, t);
            return "您的设置有误，无法构建数据源，细节请见系统日志。\r\n为安全起见，您现在的设置系统没有保存。";
        }
        // Reached only after a successful start; a failure from save is not caught here and
        // propagates to the caller.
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
		// Only config-change notices from the configurator with the same globalid pass, so consume
		// needs no subject check of its own.
		if(getGlobalid().equals(msg.getFrom())&&"config changed".equals(msg.getSubject())){
			return true;
		}
		return false;
	}
	@Override
	public void consume(Message msg) {
		try{
			// Loads the stored settings into this instance before rebuilding, so start uses what
			// the sender saved; failures are logged, not thrown.
			manager.load(getGlobalid());
			start();
		}catch(Throwable t){
			LOG.warn(name,t);
		}
	}
}
