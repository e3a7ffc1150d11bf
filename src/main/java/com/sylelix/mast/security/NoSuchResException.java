package com.sylelix.mast.security;

import com.sylelix.mast.MastException;

/**
 * 当用户对res进行操作时，如果res不存在，由此抛出此异常。
 */
public class NoSuchResException extends MastException {

	/**
	 * 该异常由MAST运行期抛出
	 */
	public NoSuchResException() {

		// Thrown when an operation refers to a res that does not exist. Every constructor passes
		// its arguments straight to MastException.
		super();
	}

	/**
	 * 该异常由MAST运行期抛出
	 * 
	 * @param message
	 *            错误信息
	 */
	public NoSuchResException(String message) {

		super(message);
	}

	/**
	 * 该异常由MAST运行期抛出
	 * 
	 * @param rootCause
	 *            导致该异常的出错者
	 */
	public NoSuchResException(Throwable rootCause) {

		super(rootCause);
	}

	/**
	 * 该异常由MAST运行期抛出
	 * 
	 * @param message
	 *            错误信息
	 * @param rootCause
	 *            导致该异常的出错者
	 */
	public NoSuchResException(String message, Throwable rootCause) {

		super(message, rootCause);
	}

}
