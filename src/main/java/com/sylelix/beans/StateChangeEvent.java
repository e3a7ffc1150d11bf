/*
 * Event telling listeners which property of a source object changed, together with a numeric state
 * code fixed at construction. The propagation ID is optional and set afterwards, so it stays null
 * until setPropagationId is called.
 */
package com.sylelix.beans;

import java.util.EventObject;

/**
 * JavaBean状态变化事件
 */
public class StateChangeEvent extends EventObject{

  private String propertyName;
  private long stateCode;
  
  private Object propagationId;


  public StateChangeEvent( Object source, String propertyName, long stateCode ) {
    super(source);
    this.propertyName = propertyName;
    this.stateCode = stateCode;
  }


  /**
   * 获得属性名称
   *
   * @return String
   */
  public String getPropertyName() {
    return propertyName;
  }


  /**
   * 获得状态码
   *
   * @return long
   */
  public long getStateCode() {
    return stateCode;
  }
  
  
  /**
   * 设置传播ID
   * 
   * @param propagationId
   */
  public void setPropagationId( Object propagationId ){
    this.propagationId = propagationId;
  }
  
  
  /**
   * 获得传播ID
   * 
   * @return Object
   */
  public Object getPropagationId(){
    return propagationId;
  }
  
  
  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    // Puts each field on its own tab-indented line after a CRLF. The propagation ID is not
    // included in the output.
    return new StringBuffer(this.getClass().getName())
        .append("\r\n\tsource=").append(this.source)
        .append("\r\n\tpropertyName=").append(this.propertyName)
        .append("\r\n\tstateCode=").append(this.stateCode).toString();
  }
}
