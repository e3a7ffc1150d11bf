package com.sylelix.xdo;

/**
 * Read-only access: only load and find are offered, with no store, create or remove. When find's
 * distinct flag is true, duplicates are removed.
 */
public interface Rendering extends PersistenceCapable
{
  /**
    * if the properties of this Rendering are not already present (loaded), then the properties
    * of this Rendering are loaded from the persistence medium.
    * @exception XDOException If a PM corresponding exception occurs
    */
  public void load() throws XDOException;
  
  /**
    * finds all the relating objects properties which meet filter criteria
    * @param filter criteria
    * @param order criteria
    * @param if true duplicates will be removed
    * @return properties of objects
    * @exception XDOException If a PM corresponding exception occurs
    */
  public Object[] find(String criteria, String order, boolean distinct) throws XDOException;
}
