/*
 * Exposes a list's elements as members named like "rows(0)", each reading and writing through List
 * index access. The array is built on first use and cached.
 */
package com.sylelix.lang.eval.objs;

import java.util.List;

/**
 * 解析List类型对象的元素。
 */
public class ListMembers implements Members {
  
  /**
   * 构造方法。
   * @param name 集合名。
   * @param list 集合对象。
   */
  public ListMembers(String name, List list) {
    _name = name;
    _list = list;
  }
  
  /**
   * 获取集合元素列表。
   * @return 集合元素列表。
   */
  public Member[] getMembers() {
    if (_members == null)
      parse();
    return _members;
  }
  
  /**
   * 解析集合元素列表，并放入缓存中。
   */
  protected void parse() {
    String prefix = "";
    if (_name != null && _name.length() > 0)
      prefix = _name;
    // Size is taken once, so elements added later get no member, and removals leave members whose
    // index may fall past the end.
    int size = _list.size();
    _members = new Member[size];
    for (int i = 0; i < size; i++) {
      String name = new StringBuffer(String.valueOf(prefix))
                                 .append("(").append(i)
                                 .append(")").toString();
      _members[i] = new MemberImpl(name, new ListMemberValue(_list, i));
    }
  }
  
  /** 集合名 */
  private String _name;
  
  /** 集合对象 */
  private List _list;
  
  /** 集合元素列表 */
  private Member[] _members;
}
