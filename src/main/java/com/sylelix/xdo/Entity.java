package com.sylelix.xdo;

import java.math.BigDecimal;

/**
 * Persistence operations of a bean, in four groups. Lifecycle calls (exists, load, store, create,
 * remove) act on this one object. Service calls (sum, avg, min, max) aggregate stored objects that
 * meet a criteria string. Query calls (count, find) read such objects. Batch calls (update,
 * delete) change them in bulk and return a row count. Criteria, order and result are plain strings
 * whose syntax is left to the implementing persistence manager. The find overloads narrow the
 * result step by step: first by the properties to retrieve, then by a start and end index. Every
 * method can throw XDOException. In EntityBean this includes the case where the bean is not yet
 * bound to a manager.
 */
public interface Entity extends PersistenceCapable
{
  /**
    * returns all persistent propertyNames  
    * @return propertyNames
    * @exception XDOException If a PM corresponding exception occurs
    */
  public String[] properties() throws XDOException;
  
  /**
    * returns all writeable persistent propertyNames
    * @return writeable propertyNames
    * @exception XDOException If a PM corresponding exception occurs
    */
  public String[] writeableProperties() throws XDOException;
  
  /**
    * returns all read-only persistent propertyNames
    * @return read-only propertyNames
    * @exception XDOException If a PM corresponding exception occurs
    */
  public String[] readonlyProperties() throws XDOException;
  
  /**
    * returns existence of this Entity within the persistence medium
    * @return true if this Entity exists, else false
    * @exception XDOException If a PM corresponding exception occurs
    */
  public boolean exists() throws XDOException;
  
  /**
    * if the properties of this Entity are not already present (loaded), then the properties
    * of this Entity are loaded from the persistence medium.
    * @exception XDOException If a PM corresponding exception occurs
    */
  public boolean load() throws XDOException;
  
  /**
    * if the properties of this Entity are not already present (loaded), then the properties
    * of this Entity are loaded from the persistence medium.
    * @param propertyName of properties to be loaded
    * @exception XDOException If a PM corresponding exception occurs
    */
  public boolean load(String[] propertyNames) throws XDOException;
  
  /**
    * stores the properties of this Entity to the persistence medium
    * @exception XDOException If a PM corresponding exception occurs
    */
  public boolean store() throws XDOException;
  
  /**
    * stores the properties of this Entity to the persistence medium
    * @param propertyName of properties to be stored
    * @exception XDOException If a PM corresponding exception occurs
    */
  public boolean store(String[] propertyNames) throws XDOException;
  
  /**
    * creates the properties of this Entity in the persistence medium
    * @exception XDOException If a PM corresponding exception occurs
    */
  public void create() throws XDOException;
  
  /**
    * removes the properties of this Entity from the persistence medium
    * @exception XDOException If a PM corresponding exception occurs
    */
  public boolean remove() throws XDOException;
  
  //------------------------------------------------------------
  // service methods
  //------------------------------------------------------------
  
  /**
    * calculates sums on stored relating objects which meet criteria
    * @return values summed
    * @exception XDOException If a PM corresponding exception occurs
    */
  public BigDecimal[] sum(String[] valuePropertyNames, String criteria) throws XDOException;
  
  /**
    * calculates averages on stored relating objects which meet criteria
    * @return values averaged
    * @exception XDOException If a PM corresponding exception occurs
    */
  public BigDecimal[] avg(String[] valuePropertyNames, String criteria) throws XDOException;
  
  /**
    * finds minimum values on stored relating objects which meet criteria
    * @return minimum values
    * @exception XDOException If a PM corresponding exception occurs
    */
  public BigDecimal[] min(String[] valuePropertyNames, String criteria) throws XDOException;
  
  /**
    * finds maximum values on stored relating objects which meet criteria
    * @return maximum values
    * @exception XDOException If a PM corresponding exception occurs
    */
  public BigDecimal[] max(String[] valuePropertyNames, String criteria) throws XDOException;
  
  //------------------------------------------------------------
  // query methods
  //------------------------------------------------------------
  
  /**
    * counts stored relating objects which meet filter criteria
    * @param filter criteria
    * @param unique values counted only
    * @return total rows counted
    * @exception XDOException If a PM corresponding exception occurs
    */
  public int count(String criteria, boolean distinct) throws XDOException;
  
  /**
    * find stored relating objects which meet filter criteria
    * @param filter criteria
    * @param order criteria
    * @param unique values only
    * @return objects found
    * @exception XDOException If a PM corresponding exception occurs
    */
  public Object[] find(String criteria, String order, boolean distinct) throws XDOException;
  
  /**
    * find stored relating objects which meet filter criteria
    * @param filter criteria
    * @param order criteria
    * @param unique values only
    * @param which properties to retrieve
    * @return objects found
    * @exception XDOException If a PM corresponding exception occurs
    */
  public Object[] find(String criteria, String order, boolean distinct, String[] properties) throws XDOException;
  
  /**
    * find stored relating objects which meet filter criteria
    * @param filter criteria
    * @param order criteria
    * @param unique values only
    * @param which properties to retrieve
    * @param find records from this start index
    * @param find records to this end index
    * @return objects found
    * @exception XDOException If a PM corresponding exception occurs
    */
  public Object[] find(String criteria, String order, boolean distinct, String[] propertyNames, int start, int end) throws XDOException;
  
  //------------------------------------------------------------
  // batch methods
  //------------------------------------------------------------
  
  /**
    * updates stored Entity's covered by the filter criteria
    * @param result criteria
    * @param filter criteria
    * @return rows updated
    * @exception XDOException If a PM corresponding exception occurs
    */
  public int update(String result, String criteria) throws XDOException;
  
  /**
    * deletes stored Entity's covered by the filter criteria
    * @param filter criteria
    * @return rows deleted
    * @exception XDOException If a PM corresponding exception occurs
    */
  public int delete(String criteria) throws XDOException;
}
