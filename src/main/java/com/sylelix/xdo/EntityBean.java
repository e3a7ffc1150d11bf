/*
 * Base class for beans that act as an Entity by forwarding every Entity call to a delegate built
 * by a PersistenceManager. managedBy must run first: it asks the manager to makeEntity for this
 * bean and keeps the result. Until then each delegated call throws XDOException. The delegate is
 * transient, so a deserialized bean is unmanaged again until managedBy is called anew.
 */
package com.sylelix.xdo;

import com.sylelix.lang.Assert;
import com.sylelix.lang.EnhancedRuntimeException;

public abstract class EntityBean implements Entity, Manageable, java.io.Serializable
{
//Fields
	private transient Entity _entity;

	public EntityBean(){}

//Protected methods
	protected Entity entity() throws XDOException
	{
		// Shared guard for all delegating methods, marking an unmanaged bean with its own message.
		if(_entity == null)
			throw new XDOException("Unmanaged bean");
		return _entity;
	}
  
//Implements Entity
	public int count(String condition, boolean distinct) throws XDOException
	{
		return entity().count(condition, distinct);
	}

	public void create() throws XDOException
	{
		entity().create();
	}

	public int delete(String condition) throws XDOException
	{
		return entity().delete(condition);
	}

	public boolean exists() throws XDOException
	{
		return entity().exists();
	}

	public Object[] find(String condition, String order, boolean distinct, String[] propertyNames, int start, int end) throws XDOException
	{
		return entity().find(condition, order, distinct, propertyNames, start, end);
	}

	public Object[] find(String condition, String order, boolean distinct, String[] propertyNames) throws XDOException
	{
		return entity().find(condition, order, distinct, propertyNames);
	}

	public Object[] find(String condition, String order, boolean distinct) throws XDOException
	{
		return entity().find(condition, order, distinct);
	}

	public boolean load() throws XDOException
	{
		return entity().load();
	}

	public boolean load(String[] propertyNames) throws XDOException
	{
		return entity().load(propertyNames);
	}

	public boolean remove() throws XDOException
	{
		return entity().remove();
	}

	public boolean store() throws XDOException
	{
		return entity().store();
	}

	public boolean store(String[] propertyNames) throws XDOException
	{
		return entity().store(propertyNames);
	}

	public int update(String result, String condition) throws XDOException
	{
		return entity().update(result, condition);
	}

//Implements PersistenceCapable
	public PersistenceManager manager()
	{
		// manager() declares no exceptions, so an XDOException from an unmanaged bean is rethrown
		// wrapped in EnhancedRuntimeException.
		try{
			return entity().manager();
		}catch(XDOException e){
			throw new EnhancedRuntimeException(e);
		}
	}

//Implements Manageable
	public void managedBy(PersistenceManager persistenceManager)
	{
		Assert.notNull(persistenceManager,"persistenceManager");

		try{
			// If makeEntity throws, the assignment never happens, so any earlier delegate stays in
			// place while the error is rethrown unchecked.
			_entity = persistenceManager.makeEntity(this);
		}catch(XDOException e){
			throw new EnhancedRuntimeException(e);
		}
	}

//Overrides Object
	public void finalize() throws Throwable
	{
		_entity = null;
		super.finalize();
	}
}
