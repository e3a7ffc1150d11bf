package com.sylelix.xdo;

/**
 * Serializable, unlike the delegates held by the bean classes, which are transient.
 */
public interface PersistenceManagerFactory extends java.io.Serializable
{
	/**
		* creates a new PersistenceManager
		*/
	public PersistenceManager createManager() throws XDOException;
}
