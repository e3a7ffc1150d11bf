/*
 * Wraps the cause of a failed resource creation, such as in JLdapContextFactory.createPoolable.
 */
package com.sylelix.pool;

/**
 * 工厂创建资源失败。
 */
public class ConstructionException extends PoolException {

	public ConstructionException(String message, Throwable cause) {
		super(message, cause);
	}
}
