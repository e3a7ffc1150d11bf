package com.sylelix.lang.eval.objs;

import com.sylelix.lang.eval.EvaluationException;

/**
 * 数据对象结构成员的实现。
 */
public class MemberImpl implements Member {

  /**
   * 构造方法。
   * @param name 当前成员标的名字。
   * @param mv 当前成员的值对象。
   */
  public MemberImpl(String name, MemberValue mv) {
    _name = name;
    _mv = mv;
  }
  
  /**
   * Children are derived again from the current value on every call, named under this member's
   * name. Nothing is cached here.
   */
  public Member[] getChildren() throws EvaluationException {
    return MembersFactory.getValues(getName(),
                                    getValue()).getMembers();
  }

  /**
   * 获取当前成员的名字。
   * @return 当前成员的名字。
   */
  public String getName() {
    return _name;
  }
  
  /**
   * 获取当前成员的值对象。
   * @return 当前成员的值对象。
   */
  public Object getValue() throws EvaluationException {
    return _mv.read();
  }
  
  /**
   * 修改当前成员的值对象。
   * @param value 当前成员的新值。
   */
  public void setValue(Object value) throws EvaluationException {
    _mv.write(value);
  }
  
  /** 当前成员的名字 */
  private String _name;
  
  /** 当前成员的值对象 */
  private MemberValue _mv;
}
