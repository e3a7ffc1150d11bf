/*
 * Array that calls the subclass hook changed() after each successful mutation: insert, remove, set
 * and swap. Every override delegates to AbstractArray first and calls changed() only when that
 * returns true, so a rejected operation returns false without notifying.
 */
package com.sylelix.beans;

/**
 * 独立数组，当数组内容改变的时候，会调用changed()。
 */
public abstract class WrappableArray extends AbstractArray{
  public WrappableArray(Class elementClass) {
    super(elementClass);
  }

  /**
   * Runs after the content has already been modified, so implementations see the new state.
   */
  protected abstract void changed();
  
  public boolean insert(int index, Object obj) {
    if( super.insert(index, obj) ) {
      changed();
      return true;
    }else{
      return false;
    }
  }


  public boolean insert(int index, Object[] objs) {
    if( super.insert(index, objs) ) {
      changed();
      return true;
    }else{
      return false;
    }
  }
  

  public boolean remove(int index) {
    if( super.remove(index) ) {
      changed();
      return true;
    }else{
      return false;
    }
  }
  

  public boolean remove(int[] indexes) {
    // A batch removal triggers a single changed() call, not one per index.
    if( super.remove(indexes) ) {
      changed();
      return true;
    }else{
      return false;
    }
  }
  

  public boolean set(int index, Object obj) {
    if( super.set(index, obj) ) {
      changed();
      return true;
    }else{
      return false;
    }
  }
  

  public boolean set(Object[] objs) {
    if( super.set(objs) ) {
      changed();
      return true;
    }else{
      return false;
    }
  }
  

  public boolean swap(int index1, int index2) {
    if( super.swap(index1, index2) ) {
      changed();
      return true;
    }else{
      return false;
    }
  }
  

}
