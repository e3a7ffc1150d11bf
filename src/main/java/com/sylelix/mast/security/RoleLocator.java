/*
 * Supplies a role through getRole, which may fail with MastException.
 */
package com.sylelix.mast.security;

import com.sylelix.mast.MastException;

/**<p>RoleLocator只用代表一个角色对象，并且一个RoleLocator在有效期内只代表一个角色对象，无论调用多少次getRole方法.</p>.
 */ 
public interface RoleLocator extends java.io.Serializable{  

	public Role getRole()throws MastException;

}//end of interface RoleLocator
