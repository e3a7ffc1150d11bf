package com.sylelix.lang.eval.objs;

import com.sylelix.lang.ArrayUtil;

/**
 * Array Member的值。
 */
public class ArrayMemberValue implements MemberValue {
  /** 数组中元素的父对象 */
  private Object _array;
  
  /** 数组中元素的下标 */
  private int[] _indexes;
  
  /**
   * 构造方法
   * @param array 数组中元素的父对象。
   * @param indexes 数组中元素的下标。
   */
  public ArrayMemberValue(Object array, int[] indexes) {
    // The array reference itself is kept, so read and write act on its current contents at these
    // indexes.
    _array = array;
    _indexes = indexes;
  }
  
  /**
   * 获取Array Member的值对象。
   * @return Array Member的值对象。
   */
  public Object read() {
    return ArrayUtil.getElement(_array, _indexes);
  }
  
  /**
   * 修改Array Member的值对象。
   * @param value Array Member的新值。
   */
  public void write(Object value) {
    ArrayUtil.setElement(_array, _indexes, value);
  }
}
