package com.sylelix.lang.endec.xml;

import java.io.Writer;

/**
 * 
 * 本接口定义了所有编码结点的共同方法。
 *
 */
public interface EncodeNode {		
	static String ATTR_NULL = "null";
	static String ATTR_ID = "id";
	static String ATTR_IDREF = "idref";
	static String ATTR_CLASS = "class";
	static String ATTR_LENGTHS = "lengths";
	
	/**
	 * 获取命名空间字符串。
	 * 
	 * @return 命名空间字符串。
	 */
	String getNsdeclaration();
	
	/**
	 * 设置命名空间字符串。
	 * 
	 * @param nsdeclaration 命名空间字符串。
	 */
	void setNsdeclaration(String nsdeclaration);
	
	/**
	 * 获取Name对应的递归层级。
	 * 
	 * @return 递归层级。
	 */
	int getLevel();
	
	/**
	 * 获取当前Node对应的对象。
	 * 
	 * @return 当前Node对应的对象。
	 */
	Object getObject();
	
	/**
	 * 获取当前Node对应的ID。
	 * 
	 * @return 当前Node对应的ID。
	 */
	String getId();
	
	/**
	 * 把结点对应的对象转换为Xml节点。
	 * 
	 * @param writer 输出流。
	 * @throws XMLEncodeException 编码异常。
	 */
	void toString(Writer writer) throws XMLEncodeException;	
}
