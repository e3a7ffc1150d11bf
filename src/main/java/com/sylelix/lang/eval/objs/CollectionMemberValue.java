package com.sylelix.lang.eval.objs;

import com.sylelix.lang.eval.EvaluationException;

import java.util.Collection;
import java.util.Iterator;

/**
 * 集合类型值的成员。
 * 集合没有获取单个元素值的功能，
 * 所以用循环对集合进行迭代，直到成员对应的位置。
 */
public class CollectionMemberValue implements MemberValue {
  /** 集合对象 */
  private Collection _coll;
  
  /** 成员对应的元素的下标 */
  private int _index;
  
  /**
   * 构造方法。
   * @param coll 集合对象。
   * @param index 成员对应的元素的下标。
   */
  public CollectionMemberValue(Collection coll, int index) {
    _coll = coll;
    _index = index;
  }
  
  /**
   * 获取当前成员的值对象。
   * @return 当前成员的值对象。
   */
  public Object read() {
    // Each read walks from the start: index 2 takes three next() calls. If the collection has
    // shrunk to index or fewer elements, next() throws NoSuchElementException.
    Iterator it = _coll.iterator();
    Object value = null;
    for (int i = 0; i <= _index; i++)
      value = it.next();
    return value;
  }
  
  /**
   * 修改当前成员的值对象。
   * 集合类型的成员值是无效的，这个方法不起作用。
   * @param value 当前成员的新值。
   * @exception EvaluationException 不允许修改。
   */
  public void write(Object value) throws EvaluationException {
    // A plain Collection cannot replace an element by position, so writing always fails.
    throw new EvaluationException("Unsupported method");
  }
}
