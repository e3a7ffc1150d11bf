package com.sylelix.mast.code;

import java.io.Serializable;

/**
 * The <code>FactoryAssign</code> class assign the
 * spec catalog with specified storage factory.
 * This class can declared as a JavaBean.
 */
public class FactoryAssign implements Serializable, Cloneable
{
	/**
	 * The no-argument constructor lets bean-style decoders create the object and fill it through
	 * the setters.
	 */
	public FactoryAssign()
	{
	}

	public FactoryAssign(StorageFactory storageFactory, String catalogid)
	{
		this.storageFactory = storageFactory;
		this.catalogid = catalogid;
	}

	public String getCatalogid()
	{
		return catalogid;
	}

	public void setCatalogid(String catalogid)
	{
		this.catalogid = catalogid;
	}

	public StorageFactory getStorageFactory()
	{
		return storageFactory;
	}

	public void setStorageFactory(StorageFactory storageFactory)
	{
		this.storageFactory = storageFactory;
	}

	public Object clone()
	{
		// Builds a new instance with the same catalog id and the same storage factory object. The
		// factory itself is shared, not copied.
		return new FactoryAssign(getStorageFactory(), getCatalogid());
	}

	private String catalogid = null;
	private StorageFactory storageFactory = null;
}
