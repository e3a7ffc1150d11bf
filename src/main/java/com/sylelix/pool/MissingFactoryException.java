/*
 * Thrown by createPoolable when no factory is set, with the pool's name as the message; the
 * constructors only forward to PoolException.
 */
package com.sylelix.pool;

/**
 * 没有工厂对象异常。
 */
public class MissingFactoryException extends PoolException {

	public MissingFactoryException() {
		super();
	}

	public MissingFactoryException(String message, Throwable cause) {
		super(message, cause);
	}

	public MissingFactoryException(String message) {
		super(message);
	}

	public MissingFactoryException(Throwable cause) {
		super(cause);
	}

}
