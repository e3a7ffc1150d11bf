package com.sylelix.beans.dyna;

import java.io.Serializable;

/**
 * <p>动态Bean的代理
 *
 */
public interface DynaClassDelegate extends Serializable{

  /**
   * 生成一个动态类
   *
   * @return DynaClass 动态类
   */
  public DynaClass getDynaClass();

}
