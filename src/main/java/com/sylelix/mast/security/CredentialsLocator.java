package com.sylelix.mast.security;

import com.sylelix.mast.MastException;

/**
 * 凭据定位器
 */
public interface CredentialsLocator {

	/**
	 * 获取凭据
	 * 
	 * @return Credentials
	 * @exception MastException 定位Credentials时发生的错误将以MastException抛出。
	 */
	public Credentials getCredentials() throws MastException;

}
