package com.sylelix.beans;

import java.util.EventListener;

/**
 * 状态变化事件监听器
 */
public interface StateChangeListener extends EventListener{

  /**
   * 状态改变事件
   * 
   * @param evt
   */
  public void stateChange( StateChangeEvent evt );
  
}
