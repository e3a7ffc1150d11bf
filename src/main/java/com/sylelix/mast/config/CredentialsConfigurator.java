/*
 * Registers credentials read from a resource under a name in RegistryCredentialsLocator and keeps
 * cluster peers in step through the manager. init must run first so that manager is set. changed
 * runs start, then has the manager save and broadcast a notice tagged with this globalid. A peer's
 * consume reloads its settings and restarts on "config changed". On "cs changed", which
 * credentialsChanged sends after writing the registered credentials back to the resource, the peer
 * only re-reads that resource.
 */
package com.sylelix.mast.config;

import com.sylelix.io.Resource;
import com.sylelix.lang.LogFactory;
import com.sylelix.mast.security.Credentials;
import com.sylelix.mast.security.CredentialsLocator;
import com.sylelix.mast.security.RegistryCredentialsLocator;
import com.sylelix.message.GenericMessage;
import com.sylelix.message.Message;
import com.sylelix.utils.Sequencer;

import java.util.Date;

import org.apache.commons.logging.Log;

public class CredentialsConfigurator implements Configurator{
	private static Log LOG=LogFactory.getLog(CredentialsConfigurator.class.getName());
	private Manager manager;
	private String globalid;
	private String name;
	private Resource resource;
	
	@Override
	public String toDescription(){
		return name;
	}
	
	public String getGlobalid() {
		// Assigned lazily as "m" plus the next sequence number, then kept; accept compares message
		// senders against it, so it must not change while messages flow.
		if(globalid==null)
			globalid=new StringBuffer("m").append(Sequencer.numberSequence()).toString();
		return globalid;
	}

	public void setGlobalid(String globalid) {
		this.globalid = globalid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Resource getResource() {
		return resource;
	}

	public void setResource(Resource resource) {
		this.resource = resource;
	}

	@Override
	public void init(Manager manager) {
		this.manager=manager;
	}
	
	@Override
	public void start() throws Throwable {
		// The resource is read before stop, so an unreadable resource throws here and the
		// previously registered credentials stay in place.
		Credentials ac=Credentials.read(resource);
		stop();
		RegistryCredentialsLocator.register(ac, name);
	}

	@Override
	public boolean started() {
		try{
			// Any failure from the lookup is treated as not started.
			if(RegistryCredentialsLocator.lookup(name)!=null)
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
				RegistryCredentialsLocator.deregister(name);
			}catch(Throwable t){LOG.warn(name, t);}
		}
	}
	
	@Override
	public void test() throws Throwable {
		Credentials.read(resource);
	}
	
	@Override
	public String changed() {
		try {
            // Settings are applied before anything is saved, so a failing start returns the error
            // message and the manager writes nothing.
            start();
        }catch(Throwable t){
        	LOG.warn(name, t);
            return "您的设置有误，细节请见系统日志。\r\n为安全起见，您现在的设置系统没有保存。";
        }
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
	
	public CredentialsLocator createCredentialsLocator(){
		return new RegistryCredentialsLocator(name);
	}

	public void credentialsChanged() throws Throwable{
		// Requires start to have registered credentials under name; with no entry, credentials is
		// null and write fails.
		Credentials credentials=RegistryCredentialsLocator.lookup(name);
		credentials.write(resource);
		if(manager.isClusterMember()){
        	GenericMessage msg=new GenericMessage();
        	msg.setCreateTime(new Date());
        	msg.setFrom(getGlobalid());
        	msg.setSubject("cs changed");
        	manager.send(msg);
        }
	}
	
	@Override
	public boolean accept(Message msg) {
		if(getGlobalid().equals(msg.getFrom())){
			return true;
		}
		return false;
	}
	@Override
	public void consume(Message msg) {
		try{
			// Subjects other than these two are ignored, and any failure is only logged.
			if ("config changed".equals(msg.getSubject())){
				manager.load(getGlobalid());
				start();
			}else if ("cs changed".equals(msg.getSubject())){
				start();
			}
		}catch(Throwable t){
			LOG.warn(name,t);
		}
	}
}
