package com.sylelix.lang.endec.xml;

/**
 * 
 * 本接口定义了生成对象ID委托需要实现的方法。
 *
 */
public interface IDDelegate {	
	/**
	 * 根据对象生成其唯一的ID。
	 * 
	 * @return id
	 */
	String getId();
}
