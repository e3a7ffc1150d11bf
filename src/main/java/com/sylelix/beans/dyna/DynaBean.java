package com.sylelix.beans.dyna;

import com.sylelix.lang.reflect.SelfDescribed;

import java.io.Serializable;

/**
 * <p>这是一个动态JavaBean，实际上，它可以看作一个只有属性的类，它只能保持属性、变更属性，不能执行其他任何功能
 *     ，也不能保存除了属性以外的任何内容。<br>
 *
 * @see com.sylelix.lang.reflect.SelfDescribed , SelfDescribed，它继承了SelfDescribed接口
 */
public interface DynaBean extends Serializable, SelfDescribed, Cloneable {

  /**
   * 当前属性是否存在
   *
   * @param name 属性名
   * @return boolean
   */
  public boolean has( String name );


  /**
   * 获取属性值
   *
   * @param name 属性名
   * @return Object
   */
  public Object get( String name );


  /**
   * 设置属性
   * @param name 属性名
   * @param value 设置的内容
   */
  public void set( String name, Object value );


  /**
   * 获取Bean的类，为了保证其唯一性，这里采用接口方式实现，其与BeanClass不同，它必须返回DynaClass接口类型的实现
   * 否则不能保证系统运行安全与稳定。
   *
   * @return DynaClass
   */
  public DynaClass dynaClass();


  /**
   * 快照克隆
   *
   * @return DynaBean
   */
  public DynaBean cloneBean();
  
  
}
