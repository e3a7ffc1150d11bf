/*
 * Thrown by AbstractPool.allocate when the pool is closed; the constructors only forward message
 * and cause to PoolException.
 */
package com.sylelix.pool;

/**
 * 调用非法池状态。
 */
public class IllegalPoolStateException extends PoolException {

	public IllegalPoolStateException() {
		super();
	}

	public IllegalPoolStateException(String message, Throwable cause) {
		super(message, cause);
	}

	public IllegalPoolStateException(String message) {
		super(message);
	}

	public IllegalPoolStateException(Throwable cause) {
		super(cause);
	}

}
