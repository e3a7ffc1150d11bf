package com.sylelix.lang.eval.objs;

import com.sylelix.lang.eval.EvaluationException;

/**
 * 数据对象结构成员的值接口。
 */
public interface MemberValue {
  
  /**
   * 获取当前成员的值对象。
   * @return 当前成员的值对象。
   */
  Object read() throws EvaluationException;
  
  /**
   * 修改当前成员的值对象。
   * @param value 当前成员的新值。
   */
  void write(Object value) throws EvaluationException;
}
