/*
 * Base class for beans that act as a Relation by forwarding create, exists, remove and store to a
 * delegate made by PersistenceManager.makeRelation. managedBy must be called first. Before that,
 * and after deserialization because the delegate is transient, each call throws XDOException, and
 * manager() rethrows it unchecked.
 */
package com.sylelix.xdo;

import com.sylelix.lang.Assert;
import com.sylelix.lang.EnhancedRuntimeException;

public abstract class RelationBean implements Relation, Manageable, java.io.Serializable
{
//Fields
	private transient Relation _relation;

	public RelationBean(){}

//Protected methods
	protected Relation relation() throws XDOException
	{
		if(_relation == null)
			throw new XDOException("Unmanaged bean");
		return _relation;
	}
  
//Implements Relation
	public void create() throws XDOException
	{
		relation().create();
	}

	public boolean exists() throws XDOException
	{
		return relation().exists();
	}

	public void remove() throws XDOException
	{
		relation().remove();
	}

	public void store() throws XDOException
	{
		relation().store();
	}

//Implements PersistenceCapable
	public PersistenceManager manager()
	{
		try{
			return relation().manager();
		}catch(XDOException e){
			throw new EnhancedRuntimeException(e);
		}
	}

//Implements Manageable
	public void managedBy(PersistenceManager persistenceManager)
	{
		Assert.notNull(persistenceManager,"persistenceManager");

		try{
			// On failure the previous delegate is kept and the XDOException is rethrown as
			// EnhancedRuntimeException.
			_relation = persistenceManager.makeRelation(this);
		}catch(XDOException e){
			throw new EnhancedRuntimeException(e);
		}
	}

//Overrides Object
	public void finalize() throws Throwable
	{
		_relation = null;
		super.finalize();
	}
}
