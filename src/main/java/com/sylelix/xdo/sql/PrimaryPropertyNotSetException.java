package com.sylelix.xdo.sql;

import com.sylelix.xdo.XDOException;

/**
 * 主键未设置异常。
 */
public class PrimaryPropertyNotSetException extends XDOException
{
	/**
     * 默认的构造方法。
     */
	public PrimaryPropertyNotSetException()
	{
		// Carries no message or cause. The other constructors pass their arguments unchanged to
		// XDOException.
		super();
	}
	
	/**
     * 指定操作原始异常的构造方法。
     * @param message 操作异常信息。
     * @param cause 原始异常。
     */
	public PrimaryPropertyNotSetException(String message, java.lang.Throwable cause)
	{
		super(message, cause);
	}

	/**
     * 指定操作异常信息的构造方法。
     * @param message 操作异常信息。
     */
	public PrimaryPropertyNotSetException(String message)
	{
		super(message);
	}
	/**
     * 指定原始异常的构造方法。
     * @param cause 原始异常。
     */
	public PrimaryPropertyNotSetException(java.lang.Throwable cause)
	{
		super(cause);
	}
}
