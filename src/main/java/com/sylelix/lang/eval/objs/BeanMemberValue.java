package com.sylelix.lang.eval.objs;

import com.sylelix.lang.eval.EvaluationException;
import com.sylelix.lang.reflect.Property;

/**
 * JavaBean Member的值。
 */
public class BeanMemberValue implements MemberValue {
  /** 属性父对象 */
  private Object _bean;
  
  /** 属性的描述 */
  private Property _property;
  
  /**
   * 构造方法
   * @param bean 属性的父对象。
   * @param property 属性的描述。
   */
  public BeanMemberValue(Object bean, Property property) {
    _bean = bean;
    _property = property;
  }
  
  /**
   * 获取JavaBean Member的值对象。
   * @return JavaBean Member的值对象。
   */
  public Object read() throws EvaluationException {
    // Any Throwable from the property accessor, Errors included, is wrapped. Callers therefore see
    // only EvaluationException.
    try {
      return _property.read(_bean);
    }
    catch (Throwable t) {
      throw new EvaluationException(t);
    }
  }
  
  /**
   * 修改JavaBean Member的值对象。
   * @param value JavaBean Member的新值。
   */
  public void write(Object value) throws EvaluationException {
    try {
      // Write failures are wrapped the same way as read failures.
      _property.write(_bean, value);
    }
    catch (Throwable t) {
      throw new EvaluationException(t);
    }
  }
}
