/*
 * Thrown when creating one more object would exceed a positive maximum; getFreePoolable may catch
 * it and wait once before retrying.
 */
package com.sylelix.pool;

/**
 * 池在已经达到上限的情况下又创建对象异常。
 */
public class ReachUpperLimitException extends PoolException {

	public ReachUpperLimitException() {
		super();
	}

	public ReachUpperLimitException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReachUpperLimitException(String message) {
		super(message);
	}

	public ReachUpperLimitException(Throwable cause) {
		super(cause);
	}

}
