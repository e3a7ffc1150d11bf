/*
 * Hands out entity, relation and rendering metadata by class name, wraps beans in matching
 * delegates through the make methods, and creates dynamic beans. It also exposes its transaction,
 * while close and isClosed track whether the manager is open.
 */
package com.sylelix.xdo;

import com.sylelix.beans.dyna.DynaBean;
import com.sylelix.transaction.Transaction;

public interface PersistenceManager
{
	public DynaBean createDynaBean(String className) throws NoSuchClassException;
	
	public EntityClass getEntityClass(String className) throws NoSuchEntityClassException;

	public Entity makeEntity(Object bean) throws XDOException;
	
	public RelationClass getRelationClass(String className) throws NoSuchRelationClassException;
	
	public Relation makeRelation(Object bean) throws XDOException;

	public RenderingClass getRenderingClass(String className) throws NoSuchRenderingClassException;
	
	public Rendering makeRendering(Object bean) throws XDOException;
	
	public Transaction getTransaction();
	
	/** Closes this manager
		*/
	public void close();
	
	public boolean isClosed();
}
