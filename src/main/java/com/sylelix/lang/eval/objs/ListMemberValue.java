package com.sylelix.lang.eval.objs;

import java.util.List;

/**
 * List类型值的成员。
 */
public class ListMemberValue implements MemberValue {
  /** list对象 */
  private List _list;
  
  /** 成员对应的元素的下标 */
  private int _index;
  
  /**
   * 构造方法。
   * @param list list对象。
   * @param index 成员对应的元素的下标。
   */
  public ListMemberValue(List list, int index) {
    _list = list;
    _index = index;
  }
  
  /**
   * 获取当前成员的值对象。
   * @return 当前成员的值对象。
   */
  public Object read() {
    // The index is fixed at parse time. If the list has shrunk since, get throws
    // IndexOutOfBoundsException.
    return _list.get(_index);
  }
  
  /**
   * 修改当前成员的值对象。
   * @param value 当前成员的新值。
   */
  public void write(Object value) {
    // An unmodifiable list may reject this with UnsupportedOperationException.
    _list.set(_index, value);
  }
}
