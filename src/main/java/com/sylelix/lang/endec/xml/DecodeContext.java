package com.sylelix.lang.endec.xml;

import com.sylelix.lang.endec.Name;
import com.sylelix.lang.endec.NameDelegate;

/**
 * 
 * 本接口定义了解码上下文需要实现的方法。
 *
 */
public interface DecodeContext {				
	/**
	 * 根据Name返回全修饰名称。
	 * 
	 * @param name Name实例。
	 * @return 返回全修饰名称。
	 */
	String getQuanifiedName(Name name);
	
	/**
	 * 根据id获取相对应的实例。
	 * 
	 * @param id Id。
	 * @return 返回对应实例。
	 */
	Object getReference(String id);
	
	/**
	 * 根据id设置已经解码后的实例。
	 * 
	 * @param id id。
	 * @param obj 已解码后的实例。
	 */
	void setReference(String id, Object obj);
	
	/**
	 * 获取Name名称代理。
	 * 
	 * @return Name代理实例。
	 */
	NameDelegate getNameDelegate();
	
	/**
	 * 设置Name名称代理。
	 * 
	 * @param delegate Name代理实例。
	 */
	void setNameDelegate(NameDelegate delegate);
	
	/**
	 * 对字符串进行解码。
	 * 
	 * @param text 编码的字符串。
	 * @param	name Name实例。
	 * @return 返回解码后的对象。
	 */
	Object deserialize(String text, Name name);
	
	/**
	 * 清空解码上下文。
	 */
	void clear();
	
	/**
	 * 设置当类型丢失时是否忽略。
	 * 
	 * @param ignore 是否忽略发生的类型丢失异常。
	 */
	void setIgnoreTypeMissing(boolean ignore);
	
	/**
	 * 获取当类型丢失时是否忽略。
	 * 
	 * @return 是否忽略发生的类型丢失异常。
	 */
	boolean isIgnoreTypeMissing();
}
