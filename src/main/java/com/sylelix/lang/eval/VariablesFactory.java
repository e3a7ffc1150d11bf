package com.sylelix.lang.eval;

/**
 * 变量集合的工厂。
 * 
 *
 */
public interface VariablesFactory {
  
  /**
   * 创建变量列表。
   * @return 变量列表
   * @throws EvaluationException 解析异常时，可以本异常封装原异常，并抛出
   */
  Variables createVariables() throws EvaluationException;
}
