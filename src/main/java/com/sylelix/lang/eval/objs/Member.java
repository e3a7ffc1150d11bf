package com.sylelix.lang.eval.objs;

import com.sylelix.lang.eval.EvaluationException;

/**
 * 数据对象结构成员的接口。
 */
public interface Member {
  
  /**
   * 获取当前成员的名字。
   * @return 当前成员的名字。
   */
  String getName();
  
  /**
   * 获取当前成员的值对象。
   * @return 当前成员的值对象。
   */
  Object getValue() throws EvaluationException;
  
  /**
   * 修改当前成员的值对象。
   * @param value 当前成员的新值。
   */
  void setValue(Object value) throws EvaluationException;
  
  /**
   * 获取当前成员的子成员列表。
   * @return 当前成员的子成员列表。
   */
  Member[] getChildren() throws EvaluationException;
}
