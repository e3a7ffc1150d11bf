/*
 * Deletes the entry at the bound dn with destroySubcontext when executeUpdate runs and collects
 * nothing beforehand. A failure closes the operator and is rethrown as an LdapException carrying
 * the dn. Ids come from a per-class counter guarded by LOCK, e.g. '#0', '#1', as in the other
 * operators.
 */
package com.sylelix.naming.ldap;

import com.sylelix.lang.LogFactory;

import org.apache.commons.logging.Log;

public class LdapDestroyer extends LdapPoolableOperator {

    protected static Log LOG = LogFactory.getLog(LdapDestroyer.class.getName());
    
    protected static Object LOCK = new Object();

    protected static int COUNTER = 0;
    
    private String   _id    = null;

    public LdapDestroyer() {
        synchronized (LOCK) {
            _id = new StringBuffer("#").append(COUNTER++).toString();
        }
    }

    public Log getLog() {
        return LOG;
    }
    
    public String getId(){
        return _id;
    }
    public String operationType(){
        return "destroy subcontext";
    }    

    public void executeUpdate()throws LdapException{
        try{
            _ctx.destroySubcontext(_dn);
        }catch(Throwable t){
            close();
            LdapException e = new LdapException(t);
            e.context().add("dn", _dn);
            throw e;
        }
    }    
}
