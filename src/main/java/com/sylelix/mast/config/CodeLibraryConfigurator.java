/*
 * Builds a code library from catalogs stored at a resource and registers it under this
 * configurator's name. Changes to settings, catalogs, one catalog or its items are announced to
 * cluster members with messages carrying this configurator's id. consume applies each kind of
 * message: it restarts the whole library, copies a changed catalog into the local one, or reloads
 * one catalog's data. init must supply the manager before changed, the change methods or consume
 * are used.
 */
package com.sylelix.mast.config;

import com.sylelix.beans.Copy;
import com.sylelix.io.Resource;
import com.sylelix.lang.LogFactory;
import com.sylelix.mast.code.Catalog;
import com.sylelix.mast.code.CodeLibrary;
import com.sylelix.mast.code.CodeLibraryLocator;
import com.sylelix.mast.code.GenericCatalogs;
import com.sylelix.mast.code.RegistryCodeLibraryLocator;
import com.sylelix.message.GenericMessage;
import com.sylelix.message.Message;
import com.sylelix.utils.Sequencer;

import java.util.Date;

import org.apache.commons.logging.Log;

public class CodeLibraryConfigurator implements Configurator
{
	/**
	 * 记录日志。
	 */
	private static Log LOG=LogFactory.getLog(CodeLibraryConfigurator.class.getName());

	private Manager manager;
	
	// Serializable properties
	private String globalid;
	private String name;
	private Resource resource;
	
	public CodeLibraryConfigurator()
	{
		
	}
	
	public String toDescription()
	{
		return name;
	}
	
	public String getGlobalid()
	{
		// Generated once as "m" plus a sequence number, then kept, so sent messages and accept use
		// the same id.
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
		// The new library is fully built and initialised before the old one is deregistered, so a
		// failure here leaves the running library registered.
		GenericCatalogs cs=GenericCatalogs.init(getResource());
		CodeLibrary lib=new CodeLibrary(cs,name);
		lib.init();
		
		stop();
		
		RegistryCodeLibraryLocator.register(lib,getName());
	}
	
	public boolean started()
	{
		try
		{
			// A lookup that throws counts as not started.
			if(RegistryCodeLibraryLocator.getCodeLibrary(name)!=null)return true;
			
			else return false;
		}
		catch(Throwable ex)
		{
			return false;
		}
	}
	
	public void stop()
	{
		try
		{
			// Deregisters without first checking started; any failure is only logged.
			RegistryCodeLibraryLocator.deregister(name);
		}
		catch(Throwable ex)
		{
			LOG.warn(name,ex);
		}
	}
	
	public void test() throws Throwable
	{
		// Builds the library the same way start does, then closes it without registering, so
		// nothing running is affected.
		GenericCatalogs cs=GenericCatalogs.init(getResource());
		CodeLibrary lib=new CodeLibrary(cs,name);
		lib.init();
		lib.close();
	}
	
	public String changed() 
	{
		try
		{
			// On failure the setting is neither saved nor broadcast, and the caller gets an error
			// message that points to the system log.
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

	public CodeLibraryLocator createCodeLibraryLocator()
	{
		return new RegistryCodeLibraryLocator(name);
	}

	public void catalogsChanged() throws Throwable
	{
		// Only broadcasts; a receiving member rebuilds its whole library from its resource.
		if(manager.isClusterMember())
		{
			GenericMessage msg=new GenericMessage();
			msg.setCreateTime(new Date());
			msg.setFrom(getGlobalid());
			msg.setSubject("catalogs changed");
			
			manager.send(msg);
		}	
	}
	
	public void catalogChanged(String catalogid) throws Throwable
	{
		CodeLibrary lib=RegistryCodeLibraryLocator.getCodeLibrary(name);
		
		// The catalogs are stored before the catalog's data is reloaded, and both happen before
		// the broadcast, so the message describes the saved state.
		lib.getCatalogs().store(); // 保存目录
		
		lib.reload(catalogid); // 重新加载数据仓库
		
		if(manager.isClusterMember())
		{
			GenericMessage msg=new GenericMessage();
			msg.setCreateTime(new Date());
			msg.setFrom(getGlobalid());
			msg.setSubject("catalog changed");
			// The message carries the catalog object itself, which receivers look up again by its
			// id.
			msg.setData(lib.getCatalogs().getCatalogById(catalogid));
			
			manager.send(msg);
		}
	}
	
	public void itemsChanged(String catalogid) throws Throwable
	{
		if(manager.isClusterMember())
		{
			GenericMessage msg=new GenericMessage();
			msg.setCreateTime(new Date());
			msg.setFrom(getGlobalid());
			msg.setSubject("items changed");
			// Only the catalog id is sent; receivers reload that catalog's data.
			msg.setData(catalogid);
			
			manager.send(msg);
		}
	}

	// MessageFiler
	public boolean accept(Message msg)
	{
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
			// Each subject is handled locally without broadcasting again. Unknown subjects are
			// ignored, and every failure is logged and swallowed.
			if("config changed".equals(msg.getSubject()))
			{
				manager.load(getGlobalid());
			
				start();
			}
			else if("catalogs changed".equals(msg.getSubject()))
			{
				start();
			}
			else if("catalog changed".equals(msg.getSubject()))
			{
				CodeLibrary lib=RegistryCodeLibraryLocator.getCodeLibrary(name);
				
				// The received catalog is applied through Copy.to to the local catalog with the
				// same id, and then that catalog's data is reloaded.
				Catalog c1=(Catalog)msg.getData();
				Catalog cat=lib.getCatalogs().getCatalogById(c1.getCatalogid());
				Copy.to(c1,cat);
				
				lib.reload(c1.getCatalogid());
			}
			else if("items changed".equals(msg.getSubject()))
			{
				CodeLibrary lib=RegistryCodeLibraryLocator.getCodeLibrary(name);
				
				String catalogid=(String)msg.getData();
			
				lib.reload(catalogid);
			}
		}
		catch(Throwable ex)
		{
			LOG.warn(name,ex);
		}
	}
}
