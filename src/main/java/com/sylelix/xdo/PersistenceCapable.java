package com.sylelix.xdo;

/**
 * Gives access to the manager behind an object. The bean classes throw a runtime exception if not
 * yet managed.
 */
public interface PersistenceCapable
{
	/** retrieves the PersistenceManager that is managing this object
	  * @return persistence manager
		*/
	public PersistenceManager manager();
}
