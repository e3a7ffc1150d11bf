/*
 * Lists each element of an array as a Member, built on the first getMembers call and then cached.
 * A member's name is the array name followed by its index text, and it reads and writes through
 * ArrayMemberValue.
 */
package com.sylelix.lang.eval.objs;

import com.sylelix.lang.ArrayUtil;

/**
 * 解析数组类型对象的成员。
 */
public class ArrayMembers implements Members {
  
  /**
   * 构造方法。
   * @param name 数组名。
   * @param obj 数组对象。
   */
  public ArrayMembers(String name, Object obj) {
    _name = name;
    _obj = obj;
  }
  
  /**
   * 获取成员列表。
   * @return 成员列表。
   */
  public Member[] getMembers() {
    if (_members == null)
      parse();
    return _members;
  }
  
  /**
   * 解析成员列表，并放入缓存中。
   */
  protected void parse() {
    // With no name, the prefix is empty and member names are just the index text.
    String prefix = "";
    if (_name != null && _name.length() > 0)
      prefix = _name;
    int[] lens = ArrayUtil.getLengths(_obj);
    int size = ArrayUtil.getSize(lens);
    _members = new Member[size];
    for (int i = 0; i < size; i++) {
      // The flat position i is turned back into the per-dimension indexes that both the name and
      // the value accessor use.
      int[] indexes = ArrayUtil.getIndexes(i, lens);
      String name = new StringBuffer(String.valueOf(prefix))
                                 .append(ArrayUtil.indexesToString(indexes))
                                 .toString();
      _members[i] = new MemberImpl(name, new ArrayMemberValue(_obj, indexes));
    }
  }
  
  /** 数组名 */
  private String _name;
  
  /** 数组对象 */
  private Object _obj;
  
  /** 成员列表 */
  private Member[] _members;
}
