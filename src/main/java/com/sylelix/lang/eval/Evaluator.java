package com.sylelix.lang.eval;

/**
 * Java表达式计算器
 * 
 *
 */
public interface Evaluator {
  
  /**
   * 提交Java表达式，并返回结果。
   * @param sl 变量工厂。
   * @param expr Java表达式
   * @return 处理结果
   * @throws EvaluationException 对Exception进行封装
   */
  Object eval(VariablesFactory sl, String expr) throws EvaluationException;
}
