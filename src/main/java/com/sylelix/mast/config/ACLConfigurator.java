/*
 * Registers an access control list, read from a directory, in a registry under this configurator's
 * name, and replaces any earlier registration on each start. changed and the ACL-editing methods
 * persist their result and, on a cluster member, send a message whose sender is this
 * configurator's id. accept and consume handle such messages by reloading the saved settings or
 * re-reading the list. init must supply the manager before the methods that use it are called.
 */
package com.sylelix.mast.config;

import com.sylelix.io.Resource;
import com.sylelix.lang.LogFactory;
import com.sylelix.mast.security.ACL;
import com.sylelix.mast.security.ACLLocator;
import com.sylelix.mast.security.ACLStorage;
import com.sylelix.mast.security.RegistryACLLocator;
import com.sylelix.mast.security.Role;
import com.sylelix.message.GenericMessage;
import com.sylelix.message.Message;
import com.sylelix.utils.Sequencer;

import java.util.Date;

import org.apache.commons.logging.Log;

public class ACLConfigurator implements Configurator
{
	/**
	 * 记录日志。
	 */
	private static Log LOG=LogFactory.getLog(ACLConfigurator.class.getName());

	private Manager manager;
	
	// Serializable properties
	private String globalid;
	private String name;
	private Resource directory;
	
	public ACLConfigurator()
	{
		
	}
	
	public String toDescription()
	{
		return name;
	}
	
	public String getGlobalid()
	{
		// The id is generated once, as "m" followed by a sequence number, and then kept, so
		// outgoing messages and accept use the same value.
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
	
	public Resource getDirectory()
	{
		return directory;
	}

	public void setDirectory(Resource directory)
	{
		this.directory=directory;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name=name;
	}
	
	public void init(Manager manager)
	{
		this.manager=manager;
	}
	
	public void start() throws Throwable
	{
		// The list is read before the old registration is dropped, so a failed read leaves the
		// running registration in place.
		ACL acl=new ACLStorage(directory).read();
		
		stop();
		
		RegistryACLLocator.register(acl,getName());
	}
	
	public boolean started()
	{
		try
		{
			// Any failure during lookup counts as not started.
			if(RegistryACLLocator.lookup(getName())!=null)return true;
			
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
				RegistryACLLocator.deregister(getName());
			}
			catch(Throwable ex)
			{
				LOG.warn(name,ex);
			}
		}
	}
	
	public void test() throws Throwable
	{
		new ACLStorage(directory).read();
	}
	
	public String changed()
	{
		// Starting first means a setting that fails is neither saved nor broadcast; the caller
		// then gets an error message that points to the system log.
		try
		{
			// 如果配置出错，则
			start();
		}
		catch(Throwable ex)
		{
			LOG.warn(name,ex);
			
			return "您的设置有误，无法构建访问控制表，细节请见系统日志。\r\n为安全起见，您现在的设置系统没有保存。";
		}
		
		// This point is reached only after a successful start.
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

	public ACLLocator createACLLocator()
	{
		return new RegistryACLLocator(name);
	}
	
	public void aclChanged(Object obj) throws Throwable
	{
		new ACLStorage(directory).write(obj); // 保存ACL
		
		if(manager.isClusterMember())
		{
			GenericMessage msg=new GenericMessage();
			msg.setCreateTime(new Date());
			msg.setFrom(getGlobalid());
			msg.setSubject("acl changed");
			
			manager.send(msg);
		}
	}
	
	public void roleRemoved(Role role) throws Throwable
	{
		ACLStorage as;
		new ACLStorage(directory).removeRole(role);
		as=new ACLStorage(directory);
		
		// The allocations written back are those of the list obtained through a locator for this
		// name.
		as.write(createACLLocator().getACL().getAllocations());
		
		if(manager.isClusterMember())
		{
			GenericMessage msg=new GenericMessage();
			msg.setCreateTime(new Date());
			msg.setFrom(getGlobalid());
			msg.setSubject("acl changed");
			
			manager.send(msg);
		}
	}
	
	// MessageFiler
	public boolean accept(Message msg)
	{
		// Only messages whose sender equals this id are taken.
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
			// "config changed" reloads the saved settings for this id before restarting, and "acl
			// changed" only re-reads the directory. Other subjects are ignored, and failures are
			// logged, not thrown.
			if("config changed".equals(msg.getSubject()))
			{
				manager.load(getGlobalid());
			
				start();
			}
			else if("acl changed".equals(msg.getSubject()))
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
