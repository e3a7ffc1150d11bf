/*
 * Raised when the root resource is pasted, moved or deleted; each constructor passes its arguments
 * unchanged to MastException.
 */
package com.sylelix.mast.security;

import com.sylelix.mast.MastException;

/**<p>当试图粘贴，移动，删除资源根标识时，发生此异常.</p>.
 */ 
public class RootResException extends MastException{

	public RootResException()
	{
		super();
	}
	
	public RootResException(java.lang.String message,java.lang.Throwable cause)
	{
		super(message,cause);
	}
	
	public RootResException(java.lang.String message)
	{
		super(message);
	}
	
	public RootResException(java.lang.Throwable cause)
	{
		super(cause);
	}}
