/*
 * Collects object classes and attributes for a new directory entry, then creates the entry at the
 * bound dn with createSubcontext when executeUpdate runs. Object classes are kept in their own
 * attribute and are merged into the attribute set only for the create call. Both collections are
 * emptied on init and on logical close, so a pooled creator starts each use empty. Failures close
 * the operator and are thrown as an LdapException carrying the dn.
 */
package com.sylelix.naming.ldap;

import com.sylelix.lang.LogFactory;

import java.io.Serializable;

import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.ldap.LdapContext;

import org.apache.commons.logging.Log;

public class LdapCreator extends LdapPoolableOperator{

    protected static Log LOG = LogFactory.getLog(LdapCreator.class.getName());
    
    protected static Object LOCK = new Object();

    /**
     * Per-class counter guarded by LOCK; each new creator takes the next value as its id, e.g. the
     * first three get '#0', '#1' and '#2'.
     */
    protected static int COUNTER = 0;
    
    private String   _id    = null;

    private BasicAttribute  _classes = new BasicAttribute("objectclass");

    /**
     * Constructed with ignoreCase true, so attribute ids that differ only in case, such as 'CN'
     * and 'cn', share one entry.
     */
    private BasicAttributes _attrs   = new BasicAttributes(true);

    public LdapCreator() {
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
    protected void logicalClose(boolean isInitiative){
        AttributeUtil.clean(_classes);
        AttributeUtil.clean(_attrs,true);
        super.logicalClose(isInitiative);
    }
    public String operationType(){
        return "create subcontext";
    }

    public void init(LdapContext ctx, String dn) throws LdapException {
        AttributeUtil.clean(_classes);
        AttributeUtil.clean(_attrs,true);
        super.init(ctx, dn);
    }

    public void addObjectClass(String objectClass) {
        _classes.add(objectClass);
    }

    public void clearObjectClass() {
        AttributeUtil.clean(_classes);
    }

    public void addAttribute(String name, Object value)
        throws LdapException {
        // A null name is rejected before anything is stored, and the operator is closed first.
        if(name == null){
            close();
            LdapException e = new LdapException(
                "Parameter attribute name must not be null",
                null
            );
            e.context().add("dn", _dn);
            throw e;
        }
        try{
            Attribute attr = _attrs.get(name);
            // A second call with the same name appends to the existing attribute, e.g. adding 'a'
            // then 'b' to 'mail' gives one attribute holding both values.
            if(attr != null){
                attr.add(value);
            }else{
                _attrs.put(name,value);
            }
        }catch (Throwable t) {
            close();
            LdapException e = new LdapException(t);
            e.context().add("dn", _dn);
            e.context().add("attribute name", name);
            // The value goes into the exception context only when it is Serializable.
            if(value instanceof Serializable){
                e.context().add("attribute value", (Serializable)value);
            }
            throw e;
        }
    }

    public void addAttribute(String name, Object[] values)
        throws LdapException {
        if(name == null){
            close();
            LdapException e = new LdapException(
                "Parameter attribute name must not be null",
                null
            );
            e.context().add("dn", _dn);
            throw e;
        }
        // Checked after the name, so a null name still fails even with no values; an empty array
        // otherwise changes nothing.
        if(values == null || values.length == 0){
            return;
        }
        try{
            Attribute attr = _attrs.get(name);
            if(attr == null){
                attr = new BasicAttribute(name);
                _attrs.put(attr);
            }
            for (int i = 0; i < values.length; i++) {
                attr.add(values[i]);
            }
        }catch (Throwable t) {
            close();
            LdapException e = new LdapException(t);
            e.context().add("dn", _dn);
            e.context().add("attribute name", name);
            throw e;
        }
    }
    
    public void executeUpdate()throws LdapException{
        try{
            // objectclass joins the attribute set only for the create call and is taken out again
            // on success, so between calls _attrs holds only caller attributes.
            _attrs.put(_classes);
            _ctx.createSubcontext(_dn, _attrs);
            _attrs.remove(_classes.getID());
        }catch(Throwable t){
            // The exception context is filled before close(), so it records the request as it was
            // sent.
            LdapException e = new LdapException(t);
            e.context().add("dn", _dn);
            e.context().add("object class",_classes.toString());
            e.context().add("attributes",_attrs.toString());
            close();
            throw e;
        }
    }
}
