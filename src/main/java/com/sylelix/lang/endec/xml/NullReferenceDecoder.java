/*
 * Yields null for null-marked elements and for ignored missing types.
 */
package com.sylelix.lang.endec.xml;

import com.sylelix.lang.endec.Decoder;

/**
 * 
 * 本类用于处理空值的Element数据。  
 *
 */
public class NullReferenceDecoder implements Decoder {
	/**
	 * 返回空值。
	 * 
	 * @return 空值。
	 */
	public Object decode() {
		return null;
	}
}
