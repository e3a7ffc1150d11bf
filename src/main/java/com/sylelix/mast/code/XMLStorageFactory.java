/*
 * Builds an XMLStorage for a catalog on a file created relative to the configured directory, named
 * from the catalog id and an optional locale; dir must be set before createStorage is called.
 */
package com.sylelix.mast.code;

import com.sylelix.io.EIOException;
import com.sylelix.io.Resource;
import com.sylelix.lang.EnhancedRuntimeException;
import com.sylelix.lang.LogFactory;

import java.util.Locale;

import org.apache.commons.logging.Log;

public class XMLStorageFactory implements StorageFactory
{
	/**
	 * 记录日志。
	 */
	protected static Log LOG=LogFactory.getLog(XMLStorageFactory.class.getName());

	private Resource dir;
	private Locale locale;
	
	public XMLStorageFactory()
	{
		
	}
	
	public Storage createStorage(Catalog catalog)
	{
		Resource res=null;
		try
		{
			// The name is the id, then "_" and the locale when one is set, then ".xml": id 12 with
			// locale zh_CN gives "12_zh_CN.xml", and with no locale gives "12.xml".
			res=dir.createRelative(new StringBuffer(String.valueOf(catalog.getCatalogid())).append((locale==null?"":new StringBuffer("_").append(locale.toString()).toString())).append(".xml").toString());
		}
		catch(EIOException ex)
		{
			// A failure to create the resource is rethrown unchecked, labelled with the catalog
			// name.
			throw new EnhancedRuntimeException(catalog.getName(),ex);
		}
		
		return new XMLStorage(res);
	}

	public Resource getDir() 
	{
		return dir;
	}

	public void setDir(Resource dir) 
	{
		this.dir = dir;
	}

	public Locale getLocale() 
	{
		return locale;
	}

	public void setLocale(Locale locale) 
	{
		this.locale = locale;
	}
}
