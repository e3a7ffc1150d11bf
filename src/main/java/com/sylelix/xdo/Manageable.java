package com.sylelix.xdo;

/**
 * Binds an object to a PersistenceManager. The bean classes here reject a null manager.
 */
public interface Manageable
{
	/** managed the object associated with the PersistenceManager
		* @param persistenceManager
		*/
	public void managedBy(PersistenceManager persistenceManager);
}
