/*
 * Registers address-control data read from a resource under this configurator's name, and replaces
 * the earlier registration on each start. changed and addrControlChanged persist their result and,
 * on a cluster member, send a message whose sender is this configurator's id. consume reacts to
 * those messages by reloading settings or re-reading the resource. init must supply the manager
 * first.
 */
package com.sylelix.mast.config;

import com.sylelix.io.Resource;
import com.sylelix.lang.LogFactory;
import com.sylelix.mast.security.AddrControl;
import com.sylelix.mast.security.AddrControlFile;
import com.sylelix.mast.security.AddrControlLocator;
import com.sylelix.mast.security.RegistryAddrControlLocator;
import com.sylelix.message.GenericMessage;
import com.sylelix.message.Message;
import com.sylelix.utils.Sequencer;

import java.util.Date;

import org.apache.commons.logging.Log;

public class AddrControlConfigurator implements Configurator
{
	/**
	 * 记录日志。
	 */
	private static Log LOG=LogFactory.getLog(AddrControlConfigurator.class.getName());

	private Manager manager;
	
	// Serializable properties
	private String globalid;
	private String name;
	private Resource resource;
	
	public AddrControlConfigurator()
	{
		
	}
	
	public String toDescription()
	{
		return name;
	}
	
	public String getGlobalid()
	{
		// Generated once as "m" plus a sequence number, then kept, so messages and accept agree on
		// it.
		if(globalid==null)
		{
			globalid=new StringBuffer("m").append(Sequencer.numberSequence()).toString();
		}
		return globalid;
	}

	public void setGlobalid(String globalid)
	{
		this.globalid=globalid;
	}
	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name=name;
	}
	
	public Resource getResource()
	{
		return resource;
	}

	public void setResource(Resource resource)
	{
		this.resource=resource;
	}
	
	public void init(Manager manager)
	{
		this.manager=manager;
	}
	
	public void start() throws Throwable
	{
		// Reading before stop keeps the old registration when the resource cannot be read.
		AddrControl ac=new AddrControlFile().read(resource);
		
		stop();
		
		RegistryAddrControlLocator.register(ac,name);
	}
	
	public boolean started()
	{
		try
		{
			// A lookup that throws is treated as not started.
			if(RegistryAddrControlLocator.lookup(name)!=null)return true;
			
			else return false;
		}
		catch(Throwable ex)
		{
			return false;
		}
	}
	
	public void stop()
	{
		if(started())
		{
			try
			{
				RegistryAddrControlLocator.deregister(name);
			}
			catch(Throwable ex)
			{
				LOG.warn(name,ex);
			}
		}
	}
	
	public void test() throws Throwable
	{
		new AddrControlFile().read(resource);
	}
	
	public String changed()
	{
		// A setting that cannot start is neither saved nor broadcast, and the returned message
		// points to the system log.
		try
		{
			// 如果配置出错，则
			start();
		}
		catch(Throwable ex)
		{
			LOG.warn(name,ex);
			
			return "您的设置有误，细节请见系统日志。\r\n为安全起见，您现在的设置系统没有保存。";
		}
		
		manager.save(getGlobalid());

		if(manager.isClusterMember())
		{
			GenericMessage msg=new GenericMessage();
			msg.setCreateTime(new Date());
			msg.setFrom(getGlobalid());
			msg.setSubject("config changed");
			
			manager.send(msg);
		}
		
		return "设置生效并已成功重启";
	}

	public AddrControlLocator createAddrControlLocator()
	{
		return new RegistryAddrControlLocator(name);
	}
	
	public void addrControlChanged() throws Throwable
	{
		// The data written is the one currently registered under this name, so the resource
		// mirrors the live state.
		AddrControl addrControl=RegistryAddrControlLocator.lookup(name);
		new AddrControlFile().write(addrControl,resource); // 保存AddrControl
		
		if(manager.isClusterMember())
		{
			GenericMessage msg=new GenericMessage();
			msg.setCreateTime(new Date());
			msg.setFrom(getGlobalid());
			msg.setSubject("ac changed");
			
			manager.send(msg);
		}
	}

	// MessageFiler
	public boolean accept(Message msg)
	{
		// Matches only messages sent with this configurator's id.
		if(getGlobalid().equals(msg.getFrom()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	// Consumer
	public void consume(Message msg)
	{
		try
		{
			// "config changed" reloads the saved settings before restarting, "ac changed" only
			// re-reads the resource, and any other subject is ignored. Errors are logged, not
			// thrown.
			if("config changed".equals(msg.getSubject()))
			{
				manager.load(getGlobalid());
			
				start();
			}
			else if("ac changed".equals(msg.getSubject()))
			{
				start();
			}
		}
		catch(Throwable ex)
		{
			LOG.warn(name,ex);
		}
	}
}
