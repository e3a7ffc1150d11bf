/*
 * Placeholder operator that stands in whenever no real operation is active, shared through the
 * single INSTANCE. It reports itself closed and ignores init and logical close. Name and control
 * requests close it and throw an LdapException with the invalid-state message, the operator class,
 * the operation type and the dn.
 */
package com.sylelix.naming.ldap;

import com.sylelix.lang.LogFactory;

import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;

import org.apache.commons.logging.Log;

public class LdapEmpty extends LdapPoolableOperator {
    
    /**
     * Created before LOG is assigned during static initialization, so the constructor must not
     * log.
     */
    public static final LdapEmpty INSTANCE = new LdapEmpty();
    
    protected static Log LOG = LogFactory.getLog(LdapEmpty.class.getName());
    
    public Log getLog() {
        return LOG;
    }
    
    private LdapEmpty() {
        // Inherited message field, set here so each exception thrown below tells the caller to
        // call start() first.
        MSG_INVALID_STATE = "Invalid state,please call start() first";
    }
    
    public String getId(){
        return "#*";
    }
    
    public String operationType(){
        return "empty operator";
    }
    
    /**
     * Left empty because the single shared instance is never bound to a particular context or dn.
     */
    public void init(LdapContext ctx, String dn)throws LdapException{
        
    }
    
    /**
     * Nothing to clear, since the shared instance collects no request state.
     */
    protected void logicalClose(boolean isInitiative){
        
    }
    public boolean isClosed(){
        return true;
    }
    
    /**
     * The four overrides below follow the same pattern: close first, then fail with the operator
     * class, the operation type and the dn in the context.
     */
    public String getName() throws LdapException {
        close();
        LdapException e = new LdapException(MSG_INVALID_STATE,null);
        e.context().add("operator", getClass().getName());
        e.context().add("operation type", operationType());
        e.context().add("dn", _dn);
        throw e;
    }

    public String getNameInNamespace() throws LdapException {
        close();
        LdapException e = new LdapException(MSG_INVALID_STATE,null);
        e.context().add("operator", getClass().getName());
        e.context().add("operation type", operationType());
        e.context().add("dn", _dn);
        throw e;
    }

    public Control[] getRequestControls() throws LdapException {
        close();
        LdapException e = new LdapException(MSG_INVALID_STATE,null);
        e.context().add("operator", getClass().getName());
        e.context().add("operation type", operationType());
        e.context().add("dn", _dn);
        throw e;
    }

    public Control[] getResponseControls() throws LdapException {
        close();
        LdapException e = new LdapException(MSG_INVALID_STATE,null);
        e.context().add("operator", getClass().getName());
        e.context().add("operation type", operationType());
        e.context().add("dn", _dn);
        throw e;
    }

    public void setRequestControls(Control[] requestControls)
        throws LdapException {
        close();
        LdapException e = new LdapException(MSG_INVALID_STATE,null);
        e.context().add("operator", getClass().getName());
        e.context().add("operation type", operationType());
        e.context().add("dn", _dn);
        throw e;
    }
}
