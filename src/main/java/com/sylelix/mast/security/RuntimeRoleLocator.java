/*
 * Resolves one role by id from the ACL that the ACLLocator returns on each getRole call, and fails
 * with MastException when that ACL's roles lack the id.
 */
package com.sylelix.mast.security;

import com.sylelix.lang.Assert;
import com.sylelix.mast.MastException;

/**<p>利用运行时生成的ACL对象来定位主体角色.</p>.
 */ 
public class RuntimeRoleLocator implements RoleLocator{

	private ACLLocator _aclLocator;
	private String _roleid;
	
	public RuntimeRoleLocator(ACLLocator aclLocator,String roleid){
            Assert.notNull(aclLocator,"aclLocator");
            // The roleid must be non-empty, as checked by Assert.hasLength.
            Assert.hasLength(roleid,"roleid");

            _aclLocator = aclLocator;
            _roleid = roleid;
	}
	
	public Role getRole()throws MastException{
            ACL acl = _aclLocator.getACL();
            Role role = acl.getRoles().findRoleById(_roleid);
            if(role == null){
                // The message names the missing id and the identity's comment, for example
                // Role[r1] not exists in <comment>.
                throw new MastException(new StringBuffer("Role[").append(_roleid).append("] not exists in ").append(acl.getIdentity().getComment()).toString());
            }

            return role;
	}
	
	
}//end of class RuntimeRoleLocator
