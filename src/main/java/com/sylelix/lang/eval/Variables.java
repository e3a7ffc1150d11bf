package com.sylelix.lang.eval;

import java.util.Iterator;

/**
 * 变量集合的接口。
 * 此接口用于为变量解析器提供数据。
 * 变量名必须是合式的名字，即必须满足
 * java.lang.Character.isJavaIdentifierStart(变量名首字符)
 * 和java.lang.Character.isJavaIdentifierPart(变量名其他字符)
 * 
 *
 */
public interface Variables {
  /**
   * 获取变量数。
   * @return 变量数
   */
  int size();
  
  /**
   * 是否没有变量。
   * @return 是否为空
   */
  boolean isEmpty();
  
  /**
   * 迭代变量列表。
   * @return 迭代器。Iterator&lt;Variable&gt;
   */
  Iterator iterator();
  
  /**
   * 是否包含指定变量名。
   * @param name 变量名
   * @return 是否
   */
  boolean contains(String name);
  
  /**
   * 获取指定名字的变量。
   * @param name 变量名
   * @return 变量
   */
  Variable getVariable(String name);
  
  /**
   * 获取全部变量名。
   * @return 变量名的数组
   */
  String[] names();
}
