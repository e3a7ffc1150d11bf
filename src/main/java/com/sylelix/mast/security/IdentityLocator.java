package com.sylelix.mast.security;

import com.sylelix.mast.MastException;

import java.io.Serializable;

/**
 * 标识单元定位器
 */
public interface IdentityLocator extends Serializable {

	/**
	 * 获取标识单元
	 *
	 * @return Identity
	 * @exception MastException 定位Identity时发生的错误将以MastException抛出。
	 */
	public Identity getIdentity() throws MastException;

}
