/*
 * Base exception of the pool package, extended by ConstructionException. Each constructor passes
 * its message and cause straight to EnhancedException.
 */
package com.sylelix.pool;

import com.sylelix.lang.EnhancedException;

/**
 * 池异常。
 */
public class PoolException extends EnhancedException {

	public PoolException() {
		super();
	}

	public PoolException(String message, Throwable cause) {
		super(message, cause);
	}

	public PoolException(String message) {
		super(message);
	}

	public PoolException(Throwable cause) {
		super(cause);
	}
}
