package com.sylelix.xdo;

/**
 * Unlike Entity, store and remove return nothing, and there are no query or batch calls. Failures
 * arrive only as XDOException.
 */
public interface Relation extends PersistenceCapable
{
  /**
    * returns existence of relational information about the object
    * @return true if the relational information exists, else false
    * @exception XDOException If a PM corresponding exception occurs
    */
  public boolean exists() throws XDOException;
  
  /**
    * stores relational information about the object
    * @exception XDOException If a PM corresponding exception occurs
    */
  public void store() throws XDOException;
  
  /**
    * creates relational information about the object
    * @exception XDOException If a PM corresponding exception occurs
    */
  public void create() throws XDOException;
  
  /**
    * removes relational information about the object
    * @exception XDOException If a PM corresponding exception occurs
    */
  public void remove() throws XDOException;
}
