/*
 * Supplies the ACL; how it is produced is left to implementations.
 */
package com.sylelix.mast.security;

import com.sylelix.mast.MastException;

public interface ACLLocator {

	public ACL getACL()throws MastException;

}
