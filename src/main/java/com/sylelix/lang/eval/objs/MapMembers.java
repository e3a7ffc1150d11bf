/*
 * Exposes each map entry, by its iteration position, as a member named like "m(0)". Reading a
 * member yields an Entry wrapper whose setValue changes the map. The member itself rejects writes.
 */
package com.sylelix.lang.eval.objs;

import java.util.Map;

/**
 * 解析Map类型对象的元素。
 */
public class MapMembers implements Members {
  
  /**
   * 构造方法。
   * @param name Map名。
   * @param map Map对象。
   */
  public MapMembers(String name, Map map) {
    _name = name;
    _map = map;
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
    int size = _map.size();
    _members = new Member[size];
    for (int i = 0; i < size; i++) {
      String name = new StringBuffer(String.valueOf(prefix))
                                 .append("(").append(i)
                                 .append(")").toString();
      // The index refers to iteration order, so a map whose order changes maps the same name to a
      // different entry.
      _members[i] = new MemberImpl(name, new MapMemberValue(_map, i));
    }
  }
  
  /** Map名 */
  private String _name;
  
  /** Map对象 */
  private Map _map;
  
  /** 成员列表 */
  private Member[] _members;
}
