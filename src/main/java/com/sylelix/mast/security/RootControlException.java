/*
 * Signals an attempt to paste, move or delete the root control; its four constructors just forward
 * their arguments to MastException.
 */
package com.sylelix.mast.security;

import com.sylelix.mast.MastException;

/**<p>当试图粘贴，移动，删除控制根对象时，发生此异常.</p>.
 */ 
public class RootControlException extends MastException{

	public RootControlException()
	{
		super();
	}
	
	public RootControlException(java.lang.String message,java.lang.Throwable cause)
	{
		super(message,cause);
	}
	
	public RootControlException(java.lang.String message)
	{
		super(message);
	}
	
	public RootControlException(java.lang.Throwable cause)
	{
		super(cause);
	}
}//end of class RootControlException
