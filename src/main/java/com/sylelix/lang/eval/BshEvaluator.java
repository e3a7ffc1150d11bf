/*
 * Evaluates a Java-syntax expression with BeanShell. Each call builds a fresh interpreter, imports
 * the command paths, binds every variable from the factory by name, and then evaluates the
 * expression; errors come back as EvaluationException.
 */
package com.sylelix.lang.eval;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.TargetError;

import com.sylelix.lang.LocalSystem;

import java.util.Iterator;

/**
 * 基于Beanshell的表达式计算器。
 * 
 *
 */
public class BshEvaluator implements Evaluator {
  
  /**
   * 构造方法。
   */
  public BshEvaluator() {
  }
  
  /**
   * 提交Java表达式，并返回结果。
   * @param sl beanshell环境的变量工厂。
   * @param expr Java表达式
   * @return 处理结果
   * @throws EvaluationException 本方法对Exception进行封装后，以本异常抛出
   */
  public Object eval(VariablesFactory sl, String expr)
                                           throws EvaluationException {
    // A new interpreter per call keeps bindings from leaking between evaluations.
    Interpreter interpret = new Interpreter();
    interpret.getNameSpace().importCommands("prefs.bshfiles");
    String userBshFiles = LocalSystem.getProperty("user.bshfiles");
    // The user command path is imported only when the property is set and not blank.
    if (userBshFiles != null && userBshFiles.trim().length() > 0)
      interpret.getNameSpace().importCommands(userBshFiles.trim());
    Variables all = sl.createVariables();
    Iterator pit = all.iterator();
    while (pit.hasNext()) {
      Variable p = (Variable)pit.next();
      try {
        interpret.set(p.getName(), p.getValue());
      }
      catch (EvalError e) {
        // A failed bind stops evaluation and reports the variable's name.
        throw new EvaluationException(p.getName(), e);
      }
    }
    try {
      return interpret.eval(expr);
    }
    catch (TargetError te) { //bsExpr本身的错误
      // A TargetError wraps an exception thrown by the expression itself, so its target is passed
      // on instead of the wrapper.
      throw new EvaluationException(expr, te.getTarget());
    }
    catch (EvalError e) {
      throw new EvaluationException(expr, e);
    }
  }
}
