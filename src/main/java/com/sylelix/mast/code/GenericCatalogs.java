package com.sylelix.mast.code;

import com.sylelix.io.Resource;
import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.endec.xml.XMLDecoder;
import com.sylelix.lang.endec.xml.XMLEncoder;
import com.sylelix.xml.DocumentUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.w3c.dom.Document;

/**
 * The generic catalogs.
 * This class defines a generic keeper for catalogs,
 * it provide you ability to store catalogs to resource
 * and create or refin catalog and storage factory info.
 * <pre>
 * Sample to create a new generic catalogs:
 * <code>
 * // create resource
 * FileResource resource=new FileResource("./data/spec/catalogs.xml");
 * // create new catalogs
 * GenericCatalogs catalogs=new GenericCatalogs();
 * catalogs.setDefaultStorageFactory(new XmlStorageFactory());
 * catalogs.store(resource);
 * </code>
 * Sample to load stored catalogs:
 * <code>
 * GenericCatalogs catalogs=GenericCatalogs.init(new FileResource("./data/spec/catalogs.xml"));
 * </code>
 * </pre>
 */
public class GenericCatalogs implements Catalogs, Serializable, Cloneable
{
	/**
	 * @see com.sylelix.mast.code.Catalogs#getCatalogs()
	 */
	public Catalog[] getCatalogs()
	{
		// Replaces null with an empty array, so callers such as loadLibrary see a length of 0
		// instead of null.
		if (catalogs == null)
		{
			catalogs = new Catalog[0];
		}
		return catalogs;
	}

	/**
	 * @see com.sylelix.mast.code.Catalogs#getCatalogById(java.lang.String)
	 */
	public Catalog getCatalogById(String catalogid)
	{
		if (catalogid == null)
		{
			return null;
		}

		if (catalogs != null)
		{
			for (int i = 0, count = catalogs.length; i < count; i++)
			{
				if (catalogid.equals(catalogs[i].getCatalogid()))
				{
					return catalogs[i];
				}
			}
		}
		return null;
	}

	/**
	 * @see com.sylelix.mast.code.Catalogs#getCatalogByName(java.lang.String)
	 */
	public Catalog getCatalogByName(String catalogname)
	{
		if (catalogname == null)
		{
			return null;
		}

		if (catalogs != null)
		{
			for (int i = 0, count = catalogs.length; i < count; i++)
			{
				if (catalogname.equals(catalogs[i].getName()))
				{
					return catalogs[i];
				}
			}
		}
		return null;
	}

	public StorageFactory getStorageFactory(String catalogid)
	{
		// A null id or an id with no assignment gets the default factory, which may itself be
		// null.
		if (catalogid == null)
		{
			return this.defaultStorageFactory;
		}

		if (assignments != null)
		{
			for (int i = 0, count = assignments.length; i < count; i++)
			{
				if (catalogid.equals(assignments[i].getCatalogid()))
				{
					return assignments[i].getStorageFactory();
				}
			}
		}
		return this.defaultStorageFactory;
	}

	/**
	 * Add one catalog into the catalogs.
	 * @param catalog
	 * @throws StorageException
	 * 
	 */
	public void addCatalog(Catalog catalog) throws StorageException
	{
		if ((catalog == null) || (catalog.getCatalogid() == null))
		{
			return;
		}

		// find out if the catalog exists
		if (getCatalogById(catalog.getCatalogid()) != null)
		{
			// An existing id is rejected rather than replaced. A null catalog or null id is
			// ignored silently.
			throw new CatalogAlreadyExistException(catalog.getCatalogid());
		}

		// add new one
		catalogs = (Catalog[]) ArrayUtil.addElement(catalogs, catalog, Catalog.class);
		// do store
		this.store();
	}

	/**
	 * Remove a catalog from current catalogs.
	 * 
	 * @param catalog
	 * @param removeItems whether the catalog's storage is destroyed too
	 * @throws StorageException
	 * 
	 */
	public boolean removeCatalog(Catalog catalog, boolean removeItems)
		throws StorageException
	{
		if ((catalog == null) || (catalog.getCatalogid() == null))
		{
			return false;
		}
		if (catalogs == null)
		{
			return false;
		}
		for (int i = 0, count = catalogs.length; i < count; i++)
		{
			if (catalog.getCatalogid().equals(catalogs[i].getCatalogid()))
			{
				catalogs = (Catalog[]) ArrayUtil.removeElement(catalogs, i, Catalog.class);
				// The list is written before the storage is destroyed. If writing throws, the
				// catalog is already gone from memory but its storage survives.
				this.store();
				if (removeItems)
				{
					Storage storage = this.getStorageFactory(catalog.getCatalogid())
										  .createStorage(catalog);
					storage.destroy();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Store catalogs data with same resource.
	 * 
	 * @throws StoreCatalogsException
	 */
	public void store() throws StoreCatalogsException
	{
		// _resource is set only by init(). On an instance built with new, this throws, and so do
		// addCatalog and removeCatalog after they have already changed the in-memory array.
		this.store(_resource);
	}

	/**
	 * 
	 * Store catalogs data with specified resource.
	 * <br>
	 * <b>WARNING:</b> the internal resource didn't changed.
	 * 
	 * @param resource
	 * @throws StoreCatalogsException
	 */
	public void store(Resource resource) throws StoreCatalogsException
	{
		if (resource == null)
		{
			throw new StoreCatalogsException(
						  "No resource specified for store.");
		}
		OutputStream os = null;
		try
		{
			os = resource.createOutputStream();
			XMLEncoder encoder = new XMLEncoder(os, "catalogs", null);
			encoder.encode(this);
		}
		catch (Throwable t)
		{
			throw new StoreCatalogsException(resource.toString(), t);
		}
		finally
		{
			try
			{
				if (os != null)
				{
					os.close();
				}
			}
			catch (Throwable t)
			{
				// A close failure is ignored so it neither hides the original exception nor fails
				// a store that succeeded.
				;//ignore;
			}
		}
	}

	/**
	 * The internal resource assigned method.
	 * 
	 * 
	 */
	private void resource(Resource resource)
	{
		_resource = resource;
	}

	/**
	 * Create a generic catalogs with spec resource.
	 * 
	 * @param resource
	 * @return the decoded catalogs bound to the resource
	 * @throws StorageException
	 * @see Resource
	 */
	public static GenericCatalogs init(Resource resource)
		throws StorageException
	{
		InputStream is = null;
		try
		{
			is = resource.createInputStream();
			Document doc = new DocumentUtil().parse(is, false, null);
			XMLDecoder decoder = new XMLDecoder(doc, GenericCatalogs.class.getName(), null);
			GenericCatalogs catalogs = (GenericCatalogs) decoder.decode();
			// Binds the resource so a later store() writes back to the place it was read from.
			catalogs.resource(resource);
			return catalogs;
		}
		catch (Throwable t)
		{
			// Read failures are also reported as StoreCatalogsException, with the resource text as
			// message.
			throw new StoreCatalogsException(String.valueOf(resource), t);
		}
		finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}
			}
			catch (Throwable t)
			{
				;//ignore
			}
		}
	}

	/**
	 * @return Returns the assignments.
	 */
	public FactoryAssign[] getAssignments()
	{
		return assignments;
	}

	/**
	 * @param assignments The assignments to set.
	 */
	public void setAssignments(FactoryAssign[] assignments)
	{
		this.assignments = assignments;
	}

	/**
	 * Add an assignment into the catalogs.
	 * 
	 * @param fa
	 * 
	 */
	public void addAssignment(FactoryAssign fa)
	{
		if (fa == null)
		{
			return;
		}
		// Duplicates are not checked. getStorageFactory uses the first match, so a second
		// assignment for the same id has no effect.
		this.assignments = (FactoryAssign[]) ArrayUtil.addElement(assignments, fa, FactoryAssign.class);
	}

	/**
	 * Remove the specified catalog assignment.
	 * 
	 * @param catalogid
	 */
	public void removeAssignment(String catalogid)
	{
		if (catalogid == null)
		{
			return;
		}
		if (assignments == null)
		{
			return;
		}
		for (int i = 0, count = assignments.length; i < count; i++)
		{
			if (catalogid.equals(assignments[i].getCatalogid()))
			{
				// Only the first matching assignment is removed.
				assignments = (FactoryAssign[]) ArrayUtil.removeElement(assignments, i, FactoryAssign.class);
				return;
			}
		}
	}

	/**
	 * @return Returns the defaultStorageFactory.
	 */
	public StorageFactory getDefaultStorageFactory()
	{
		return defaultStorageFactory;
	}

	/**
	 * @param defaultStorageFactory The defaultStorageFactory to set.
	 */
	public void setDefaultStorageFactory(StorageFactory defaultStorageFactory)
	{
		this.defaultStorageFactory = defaultStorageFactory;
	}

	/**
	 * @param catalogs
	 * 
	 */
	public void setCatalogs(Catalog[] catalogs)
	{
		this.catalogs = catalogs;
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException
	{
		// The clone is shallow: it shares the catalog and assignment arrays, the default factory
		// and the resource with the original.
		return super.clone();
	}

	/** the catalogs */
	private Catalog[] catalogs = null;
	/** the default storage factory */
	private StorageFactory defaultStorageFactory = null;
	/** the catalog -&gt; factory assignments */
	private FactoryAssign[] assignments = null;
	/** the resource */
	private Resource _resource = null;
}
