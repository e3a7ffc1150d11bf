/*
 * Pools objects made by the PoolableFactory passed to the constructor, under a name fixed at
 * construction; getLog() fetches a logger keyed by the runtime class name on its first call and
 * reuses it afterwards.
 */
package com.sylelix.sql;

import com.sylelix.lang.LogFactory;
import com.sylelix.pool.AbstractPool;
import com.sylelix.pool.PoolableFactory;

import org.apache.commons.logging.Log;

public class SQLOperatorPool extends AbstractPool{
  private String _name;
  private Log _log;
  public SQLOperatorPool(PoolableFactory factory,String name){
    this.setFactory(factory);
    _name=name;
  }
  public String getName(){
    return _name;
  }
  public Log getLog(){
    if(_log==null) _log=LogFactory.getLog(this.getClass().getName());
    return _log;
  }
}
