/*
 * Wraps a top-level object as a Member and resolves paths such as "user.address(0)" against the
 * member tree that MembersFactory builds. get and set first check the root's own name, then walk
 * down the members whose names prefix the path. all flattens the whole tree with the root first.
 * The tree is built again on each call, so it always reflects the current object.
 */
package com.sylelix.lang.eval.objs;

import com.sylelix.lang.eval.EvaluationException;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前正在分析的对象。
 * 
 *
 */
public class Root implements Member {
  /**
   * 构造方法。
   * @param name 根对象的名字，默认为""。
   * @param obj 根对象
   */
  public Root(String name, Object obj) {
    _name = name;
    _obj = obj;
    // A null name becomes "", so get or set with a null or empty path then addresses the root
    // itself.
    if (_name == null)
      _name = "";
  }

  public Member[] getChildren() {
    return MembersFactory.getValues(getName(),
                                    getValue()).getMembers();
  }

  public String getName() {
    return _name;
  }

  public Object getValue() {
    return _obj;
  }

  public void setValue(Object value) {
    _obj = value;
  }
  
  /**
   * 按属性名获取属性值。
   * @param name 属性路径
   * @return 属性值
   */
  public Object get(String name) throws EvaluationException {
    final String pName = name == null ? "" : name;
    if (pName.equals(_name))
      return _obj;
    // A fresh parser per call means a replaced _obj is seen at once.
    Members ms = MembersFactory.getValues(_name, _obj);
    Member pv = getMember(pName, ms.getMembers());
    // An unknown path throws, so a null return always means the property's value is null.
    if (pv == null)
      throw new EvaluationException("No such property:" + name);
    return pv.getValue();
  }
  
  /**
   * 按属性名修改属性值。
   * @param name 属性名
   * @param value 属性新值
   */
  public void set(String name, Object value) throws EvaluationException {
    final String pName = name == null ? "" : name;
    if (pName.equals(_name)) {
      _obj = value;
      return;
    }
    Members ms = MembersFactory.getValues(_name, _obj);
    Member pv = getMember(pName, ms.getMembers());
    if (pv == null)
      throw new EvaluationException("No such property:" + name);
    // Writing may throw for collection or map members, whose values cannot be written directly.
    pv.setValue(value);
  }
  
  /**
   * 返回所属的全部成员，包括自身。
   * @return 成员列表
   */
  public Member[] all() throws EvaluationException {
    Member[] ms = getChildren();
    ArrayList list = new ArrayList();
    // The root comes first, then each child followed by all of its descendants, in depth-first
    // order.
    list.add(this);
    try {
      final int len = ms.length;
      for (int i = 0; i < len; i++) {
        list.add(ms[i]);
        putChildren(list, ms[i]);
      }
      return (Member[])list.toArray(new Member[0]);
    }
    catch (EvaluationException e) {
      // EvaluationException passes through unchanged, and anything else is wrapped in one.
      throw e;
    }
    catch (Throwable t) {
      throw new EvaluationException(t);
    }
    finally {
      list.clear();
    }
  }
  
  private Member getMember(String name, Member[] members)
                                             throws EvaluationException {
    for (int i = 0; i < members.length; i++) {
      // Child names already carry the parent prefix, so the whole path is compared at every level.
      // For "a.b(1)": "a" is a prefix followed by ".", so the search descends; then "a.b" is
      // followed by "(", so it descends again; then "a.b(1)" matches exactly.
      if (name.equals(members[i].getName()))
        return members[i];
      else if (name.startsWith(members[i].getName()) &&
               startsSeparator(name.substring(members[i].getName().length())))
        return getMember(name, members[i].getChildren());
    }
    // Only the first member that is a prefix is followed; if its subtree has no match, null comes
    // back without later siblings being checked.
    return null;
  }
  
  /**
   * Requiring a separator after the prefix keeps member "a" from claiming a path like "ab".
   */
  private boolean startsSeparator(String text) {
    if (text == null || text.length() == 0)
      return true;
    else if (text.startsWith(".") || text.startsWith("(") ||
             text.startsWith("["))
      return true;
    return false;
  }

  private void putChildren(List list, Member member)
                                         throws EvaluationException {
    Member[] ms = member.getChildren();
    final int len = ms.length;
    for (int i = 0; i < len; i++) {
      list.add(ms[i]);
      putChildren(list, ms[i]);
    }
  }
  
  /** 根对象的名字 */
  private String _name;
  
  /** 根对象 */
  private Object _obj;
}
