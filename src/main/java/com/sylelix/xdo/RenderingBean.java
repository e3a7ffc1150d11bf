/*
 * Base class for beans that act as a Rendering by forwarding load and find to a delegate made by
 * PersistenceManager.makeRendering. managedBy installs the delegate. Without it, including after
 * deserialization because the field is transient, load and find throw XDOException and manager()
 * throws an EnhancedRuntimeException wrapping it.
 */
package com.sylelix.xdo;

import com.sylelix.lang.Assert;
import com.sylelix.lang.EnhancedRuntimeException;

public abstract class RenderingBean implements Rendering, Manageable, java.io.Serializable
{
//Fields
	private transient Rendering _rendering;

	public RenderingBean(){}

//Protected methods
	protected Rendering rendering() throws XDOException
	{
		if(_rendering == null)
			throw new XDOException("Unmanaged bean");
		return _rendering;
	}
  
//Implements Rendering
	public  Object[] find(String condition, String order, boolean distinct) throws XDOException
	{
		return rendering().find(condition, order, distinct);
	}

	public  void load() throws XDOException
	{
		rendering().load();
	}

//Implements PersistenceCapable
	public PersistenceManager manager()
	{
		try{
			// manager() declares no exceptions, so the unmanaged-bean error is wrapped here.
			return rendering().manager();
		}catch(XDOException e){
			throw new EnhancedRuntimeException(e);
		}
	}

//Implements Manageable
	public void managedBy(PersistenceManager persistenceManager)
	{
		Assert.notNull(persistenceManager,"persistenceManager");

		try{
			_rendering = persistenceManager.makeRendering(this);
		}catch(XDOException e){
			throw new EnhancedRuntimeException(e);
		}
	}

//Overrides Object
	public void finalize() throws Throwable
	{
		_rendering = null;
		super.finalize();
	}
}
