/*
 * Finds the identity by asking the ACLLocator for its ACL on every call, so the result follows
 * whichever ACL the locator returns at that moment.
 */
package com.sylelix.mast.security;

import com.sylelix.lang.Assert;
import com.sylelix.mast.MastException;

/**<p>利用运行时生成的ACL对象来定位主体.</p>.
 */ 
public class RuntimeIdentityLocator implements IdentityLocator{

	private ACLLocator _aclLocator;
	
	public RuntimeIdentityLocator(ACLLocator aclLocator){
            // A null locator is rejected here, so getIdentity can call it without a check.
            Assert.notNull(aclLocator,"aclLocator");
            _aclLocator = aclLocator;
	}
	
	public Identity getIdentity()throws MastException{
            return _aclLocator.getACL().getIdentity();
	}
	
}//end of class RuntimeIdentityLocator
