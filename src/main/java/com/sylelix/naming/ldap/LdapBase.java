/*
 * Runs one LDAP operation at a time against a fixed LdapContext. start() closes whatever operator
 * is current and asks LdapOperatorFactory for a new one bound to the given dn and operation code,
 * and the operation methods then forward to that operator. close() returns to the shared LdapEmpty
 * operator, which is also the state after construction and after a failed start(). isExists()
 * works directly on the context and touches the current operator only when it fails.
 */
package com.sylelix.naming.ldap;

import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;

import org.apache.commons.logging.Log;

public class LdapBase implements LdapOperation {

    private static Log LOG = LogFactory.getLog(LdapBase.class.getName());

    /**
     * Operation codes; start() passes its operation argument to LdapOperatorFactory unchanged.
     */
    public static int CREATE  = 1;

    public static int MODIFY  = 2;

    public static int DESTORY = 3;

    public static int SEARCH  = 4;
    
    /**
     * Set once in the constructor and handed to every operator that start() requests.
     */
    private LdapContext _ctx;

    /**
     * Reset to LdapEmpty.INSTANCE rather than null, so the forwarding methods have a target even
     * before start().
     */
    private LdapOperation   _operation;

    public LdapBase(LdapContext ctx) {
        Assert.notNull(ctx, "LdapContext");
        _ctx = ctx;
        _operation = LdapEmpty.INSTANCE;
    }

    public void start(String dn, int operation) throws LdapException {
        // The previous operator is released before the new one replaces it.
        close();
        try {            
            _operation = LdapOperatorFactory.getInstance().getLdapOperation(_ctx, dn, operation);
        } catch (LdapException e) {
            _operation = LdapEmpty.INSTANCE;
            throw e;
        }catch (Throwable t) {
            _operation = LdapEmpty.INSTANCE;
            LdapException e = new LdapException(t);
            e.context().add("dn", dn);
            e.context().add("operation", operation);
            throw e;
        }                
    }

    public boolean isExists(String dn) throws LdapException {
        try {
            // A dn rejected by Assert.hasLength closes the current operator before the assertion
            // error propagates.
            Assert.hasLength(dn, "dn");
        } catch (com.sylelix.lang.AssertionError e) {
            close();
            throw e;
        }
        
        Context ctx = null;
        try {
            Object obj = _ctx.lookup(dn);
            // Only a result that is itself a Context needs closing; any other bound object still
            // counts as existing.
            if(obj instanceof Context){
                ctx = (Context)obj;
            }
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }catch (Throwable t) {
            // A NameNotFoundException anywhere in the cause chain also means the entry is absent,
            // e.g. a wrapper whose cause's cause is one returns false. Any other failure closes
            // the current operator and is rethrown with the dn.
            Throwable cause = t.getCause();
            for(;cause != null;cause = cause.getCause()){
                if(cause instanceof NameNotFoundException){
                    return false;
                }
            }
            //Unknown failure, let the caller handle it.
            close();
            LdapException e = new LdapException(t);
            e.context().add("dn", dn);
            throw e;
        }finally{
            // Runs on every path, including the false returns and the rethrow; a failure to close
            // the looked-up context is only logged.
            try{
                if(ctx != null){
                    ctx.close();
                }
            }catch (Throwable t) {
                //it doesn't matter.
                LOG.error("Fail to close context",t);
            }            
        }

    }

    public void close() {
        // After closing, LdapEmpty is swapped in, so later calls reach the empty operator instead
        // of the closed one.
        _operation.close();
        _operation = LdapEmpty.INSTANCE;
    }
    
    public boolean isClosed(){
        // True while LdapEmpty is current, since LdapEmpty.isClosed() always returns true.
        return _operation.isClosed();
    }

    /**
     * This method and the ones below forward unchanged to the current operator, so what they
     * accept and throw depends on which operator start() installed; before start() or after
     * close() that is LdapEmpty.
     */
    public void addObjectClass(String objectClass) throws LdapException {
        _operation.addObjectClass(objectClass);
    }

    public void clearObjectClass() throws LdapException {
        _operation.clearObjectClass();
    }

    public void addAttribute(String name, Object value)
        throws LdapException {
        _operation.addAttribute(name, value);
    }

    public void addAttribute(String name, Object[] values)
        throws LdapException {
        _operation.addAttribute(name, values);
    }

    public void removeAttribute(String name, Object value)
        throws LdapException {
        _operation.removeAttribute(name, value);
    }


    public void removeAttribute(String name, Object[] values)
        throws LdapException {
        _operation.removeAttribute(name, values);
    }

    public void replaceAttribute(String name, Object value)
        throws LdapException {
        _operation.replaceAttribute(name, value);
    }

    public void replaceAttribute(String name, Object[] values)
        throws LdapException {
        _operation.replaceAttribute(name, values);
    }

    public void setRequestControls(Control[] requestControls)
        throws LdapException {
        _operation.setRequestControls(requestControls);
    }

    public Control[] getRequestControls() throws LdapException {
        return _operation.getRequestControls();
    }

    public void executeUpdate() throws LdapException {
        _operation.executeUpdate();
    }

    public boolean executeQuery(String[] attributesToReturn)
        throws LdapException {
        return _operation.executeQuery(attributesToReturn);
    }

    public boolean executeQuery(String filterExpr, SearchControls cons)
        throws LdapException {
        return _operation.executeQuery(filterExpr, cons);
    }

    public boolean executeQuery(
        String filterExpr,
        Object[] filterArgs,
        SearchControls cons)
        throws LdapException {
        return _operation.executeQuery(filterExpr, filterArgs, cons);
    }

    public Attribute getAttribute(String name) throws LdapException {
        return _operation.getAttribute(name);
    }

    public Attribute[] getAttributes(String[] names) throws LdapException {
        return _operation.getAttributes(names);
    }

    public String[] getAttributeids() throws LdapException {
        return _operation.getAttributeids();
    }

    public boolean next() throws LdapException {
        return _operation.next();
    }

    public Control[] getResponseControls() throws LdapException {
        return _operation.getResponseControls();
    }

    public String getNameInNamespace() throws LdapException {
        return _operation.getNameInNamespace();
    }

    public String getName() throws LdapException {
        return _operation.getName();
    }
    
    public void finalize()throws Throwable{
        _operation = null;
        _ctx = null;
        super.finalize();
    }
}
