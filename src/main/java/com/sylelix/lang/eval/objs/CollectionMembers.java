/*
 * Exposes a collection's elements as members named like "items(2)", for indexes 0 to size-1. Each
 * value is reached by iterating to its position and cannot be written. The member array is built
 * once and cached.
 */
package com.sylelix.lang.eval.objs;

import java.util.Collection;

/**
 * 解析集合类型对象的元素。
 */
public class CollectionMembers implements Members {
  
  /**
   * 构造方法。
   * @param name 集合名。
   * @param coll 集合对象。
   */
  public CollectionMembers(String name, Collection coll) {
    _name = name;
    _coll = coll;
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
    String prefix = "";
    if (_name != null && _name.length() > 0)
      prefix = _name;
    // Size is read only once, so later changes to the collection do not alter the cached member
    // count.
    int size = _coll.size();
    _members = new Member[size];
    for (int i = 0; i < size; i++) {
      String name = new StringBuffer(String.valueOf(prefix))
                                 .append("(").append(i)
                                 .append(")").toString();
      _members[i] = new MemberImpl(name, new CollectionMemberValue(_coll, i));
    }
  }
  
  /** 集合名 */
  private String _name;
  
  /** 集合对象 */
  private Collection _coll;
  
  /** 集合元素列表 */
  private Member[] _members;
}
