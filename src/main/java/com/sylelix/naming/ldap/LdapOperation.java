/*
 * Contract shared by LdapBase and the operators it delegates to. A caller builds a request with
 * the object class, attribute and control calls, runs it with executeUpdate or executeQuery, and
 * reads results with the attribute, next and name methods. close ends the current use, and in
 * LdapBase it also swaps in LdapEmpty.
 */
package com.sylelix.naming.ldap;

import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Control;

public interface LdapOperation {
    
    public void close();
    
    public boolean isClosed();
    
    public void addObjectClass(String objectClass) throws LdapException;
    
    public void clearObjectClass() throws LdapException;

    /**
     * Single-value and array forms; in LdapModifier both queue the same kind of item, and an empty
     * array queues nothing.
     */
    public void addAttribute(String name, Object value)throws LdapException ;
    
    public void addAttribute(String name, Object[] values)throws LdapException ;    
    
    public void removeAttribute(String name, Object value)throws LdapException ;
    
    public void removeAttribute(String name, Object[] values)throws LdapException ;
    
    public void replaceAttribute(String name, Object value)throws LdapException ;
    
    public void replaceAttribute(String name, Object[] values)throws LdapException ;    
    
    public void setRequestControls(Control[] requestControls)throws LdapException;
    
    public Control[] getRequestControls() throws LdapException;
    
    public void executeUpdate() throws LdapException;
    
    public boolean executeQuery(String[] attributesToReturn) throws LdapException;
    
    public boolean executeQuery(String filterExpr,SearchControls cons) throws LdapException;
    
    public boolean executeQuery(String filterExpr,Object[] filterArgs,SearchControls cons) throws LdapException;
    
    public Attribute getAttribute(String name) throws LdapException;
    
    public Attribute[] getAttributes(String[] names) throws LdapException;
    
    public String[] getAttributeids() throws LdapException;
    
    public boolean next() throws LdapException;
    
    public Control[] getResponseControls() throws LdapException;
    
    public String getNameInNamespace() throws LdapException;
    
    public String getName() throws LdapException;

}
