package com.sylelix.lang.endec.xml;

import com.sylelix.lang.endec.IDGenerator;
import com.sylelix.lang.endec.Name;
import com.sylelix.lang.endec.NameDelegate;

/**
 * 
 * 本接口定义了编码上下文需要实现的方法。
 *
 */
public interface EncodeContext {			
	/**
	 * 根据Name返回全修饰名称。
	 * 
	 * @param name Name实例。
	 * @return 返回全修饰名称。
	 */
	String getQuanifiedName(Name name);
	
	/**
	 * 获取编码。
	 * 
	 * @return 编码。
	 */
	String getEncoding();
	
	/**
	 * 设置编码。
	 * 
	 * @param encoding 编码。
	 */
	void setEncoding(String encoding);
	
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
	 * 获取ID生成器。
	 * 
	 * @return ID生成器。
	 */
	IDGenerator getIDGenerator();
	
	/**
	 * 设置ID生成器。
	 * 
	 * @param gen ID生成器。
	 */
	void setIDGenerator(IDGenerator gen);
	
	/**
	 * 获取编码后的缩进字符(串)。
	 * 
	 * @return 缩进字符(串)
	 */
	String getIndent();
	
	/**
	 * 设置编码后的缩进字符(串)。
	 * 
	 * @param indent 缩进字符(串)。
	 */
	void setIndent(String indent);
	
	/**
	 * 获取编码后的行结束字符。
	 * 
	 * @return 行结束字符。
	 */
	String getEol();
	
	/**
	 * 设置编码后的行结束字符。
	 * 
	 * @param eol 行结束字符。
	 */
	void setEol(String eol);
			
	/**
	 * 获取是否考虑字符串引用。
	 * 
	 * @return 是否考虑字符串引用。
	 */
	boolean isConsiderStringReference();
	
	/**
	 * 设置是否考虑字符串引用。
	 * 
	 * @param considerStringReference 是否考虑字符串引用。
	 */
	void setConsiderStringReference(boolean considerStringReference);
	
	/**
	 * 获取是否考虑引用。
	 * 
	 * @return 是否考虑引用。
	 */
	boolean isConsiderReference();
	
	/**
	 * 设置是否考虑引用。
	 * 
	 * @param considerReference 是否考虑引用。
	 */
	void setConsiderReference(boolean considerReference);
		
	/**
	 * 添加已编码对象的Node实例。
	 * 
	 * @param node 对应的Node实例。
	 */
	void addNode(EncodeNode node);
	
	/**
	 * 根据已编码的对象返回Node实例。
	 * 
	 * @param obj 编码对象。
	 * @return 该对象对应的Node实例。
	 */
	EncodeNode getNode(Object obj);
	
	/**
	 * 对非Object对象进行编码。
	 * 
	 * @param obj 非编码对象。
	 * @param name	 Name实例。
	 * @return 编码后的字符串。
	 */
	String serialize(Object obj, Name name);
	
	/**
	 * 清空上下文数据。
	 */
	void clear();
}
