package com.sylelix.beans.dyna;

import com.sylelix.lang.reflect.BeanClass;

/**
 * <p>BeanClass的动态实现。
 */
public interface DynaClass extends BeanClass {

  /**
   * 创建一个动态Bean
   *
   * @return DynaBean
   */
  public DynaBean createDynaBean();

}
