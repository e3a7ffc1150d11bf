/*
 * Signals that a role with the same roleid already exists; each of the four constructors passes
 * its arguments straight to MastException.
 */
package com.sylelix.mast.security;

import com.sylelix.mast.MastException;

/**<p>当试图向一个角色表中添加或更新时，已经有一个相同roleid的角色存在。此时发生此异常.</p>.
 */ 
public class RoleAlreadyExists extends MastException{

	public RoleAlreadyExists()
	{
		super();
	}
	
	public RoleAlreadyExists(java.lang.String message,java.lang.Throwable cause)
	{
		super(message,cause);
	}
	
	public RoleAlreadyExists(java.lang.String message)
	{
		super(message);
	}
	
	public RoleAlreadyExists(java.lang.Throwable cause)
	{
		super(cause);
	}}
