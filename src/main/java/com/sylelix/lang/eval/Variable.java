package com.sylelix.lang.eval;

/**
 * 变量的接口。
 * 
 *
 */
public interface Variable {
  /**
   * 返回变量名
   *
   * @return 变量名
   */
  String getName();
  
  /**
   * 返回变量值
   *
   * @return 变量值
   * @throws EvaluationException 当求值失败时，可抛出本异常
   */
  Object getValue() throws EvaluationException;
}
