/*
 * Queues attribute changes for one existing entry and applies them in a single modifyAttributes
 * call at the bound dn. Each add, remove or replace call is merged into a pending
 * ModificationItem, keyed by operation and attribute name through the inner Mod class. Reads such
 * as getAttribute, getAttributes, getAttributeids and getNameInNamespace go straight to the
 * directory and ignore pending changes. Logical close clears the queued values and the map, and
 * every rethrown failure closes the operator first.
 */
package com.sylelix.naming.ldap;

import com.sylelix.lang.Cleaner;
import com.sylelix.lang.Constants;
import com.sylelix.lang.LogFactory;

import java.util.HashMap;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

import org.apache.commons.logging.Log;

public class LdapModifier extends LdapPoolableOperator{

    protected static Log LOG = LogFactory.getLog(LdapModifier.class.getName());
    
    protected static Object LOCK = new Object();

    protected static int COUNTER = 0;
    
    /**
     * Built over the DirContext class and used only to label a modification code in error
     * contexts.
     */
    private static Constants MODOP = new Constants(javax.naming.directory.DirContext.class);
    
    /**
     * Maps a Mod key, made of an operation code and an attribute name, to its pending
     * ModificationItem; being a HashMap, it gives executeUpdate the items in no defined order.
     */
    private HashMap _items = new HashMap();
    
    private String   _id    = null;

    public LdapModifier() {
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
        return "modify subcontext";
    }

    public void addAttribute(String name, Object value)
        throws LdapException {
        // A single value is wrapped in a one-element array, so even a null value counts as one and
        // is queued rather than skipped.
        addModificationItem(DirContext.ADD_ATTRIBUTE,name,new Object[]{value});
    }

    public void addAttribute(String name, Object[] values)
        throws LdapException {
        addModificationItem(DirContext.ADD_ATTRIBUTE,name,values);
    }
    
    public void executeUpdate() throws LdapException{
        try{
            // Pending items are not cleared here on success; only logical close empties the map.
            _ctx.modifyAttributes(_dn, getAllModificationItems());
        }catch(Throwable t){
            LdapException e = new LdapException(t);
            e.context().add("dn", _dn);
            // Recorded before close() so the context still lists the items that failed.
            e.context().add("modification items", getAllModificationItems());
            close();
            throw e;
        }
    }
    
    public Attribute getAttribute(String name) throws LdapException {
        Attributes attrs = null;
        try{
            // Reads the current value from the directory; pending changes for this name are not
            // reflected.
            attrs = _ctx.getAttributes(_dn,new String[]{name});
            return attrs.get(name);
        }catch(Throwable t) {
            LdapException e = new LdapException(t);
            e.context().add("dn", _dn);
            e.context().add("attribute name", name);
            close();
            throw e;
        }    
    }

    public Attribute[] getAttributes(String[] names) throws LdapException {
        Attributes attrs = null;
        try{
            attrs = _ctx.getAttributes(_dn,names);
            // JNDI treats a null names array as a request for all attributes, which are returned
            // in enumeration order. Otherwise the result lines up with names and holds null where
            // the entry lacks an attribute, e.g. names {cn, fax} on an entry without fax gives {cn
            // attribute, null}.
            if(names == null){
                Attribute[] array = new Attribute[attrs.size()];
                NamingEnumeration em = attrs.getAll();
                int i = 0;
                while(em.hasMoreElements()){
                    array[i++] =(Attribute)em.nextElement();
                }
                return array;
            }else{
                Attribute[] array = new Attribute[names.length];
                for(int i = 0; i < array.length;i++){
                    array[i] = attrs.get(names[i]);
                }
                return array;
            }
        }catch(Throwable t) {
            LdapException e = new LdapException(t);
            e.context().add("dn", _dn);
            e.context().add("attributes", names);
            close();
            throw e;
        }
    }

    public String[] getAttributeids() throws LdapException {
        Attributes attrs = null;
        try{
            // A null id list requests every attribute, so the array, sized from attrs.size(),
            // holds each attribute id on the entry.
            attrs = _ctx.getAttributes(_dn,null);
            int size = attrs.size();
            String[] array = new String[size];
            NamingEnumeration em = attrs.getIDs();
            int i = 0;
            while(em.hasMoreElements()){
                array[i++] = (String)em.nextElement();
            }
            return array;
        }catch(Throwable t) {
            LdapException e = new LdapException(t);
            e.context().add("dn", _dn);
            close();
            throw e;
        }
    }
    
    public void removeAttribute(String name, Object value)
        throws LdapException {
        addModificationItem(DirContext.REMOVE_ATTRIBUTE,name,new Object[]{value});
    }


    public void removeAttribute(String name, Object[] values)
        throws LdapException {
        addModificationItem(DirContext.REMOVE_ATTRIBUTE,name,values);
    }

    public void replaceAttribute(String name, Object value)
        throws LdapException {
        addModificationItem(DirContext.REPLACE_ATTRIBUTE,name,new Object[]{value});
    }

    public void replaceAttribute(String name, Object[] values)
        throws LdapException {
        addModificationItem(DirContext.REPLACE_ATTRIBUTE,name,values);
    }

    private void addModificationItem(int mod_op,String name,Object[] values)throws LdapException{
        try{
            // Null or empty values queue nothing.
            if(values == null || values.length == 0){
                return;
            }
            
            Mod mod = new Mod(mod_op,name);
            
            // Calls with the same operation and name merge: addAttribute('mail','a') then
            // addAttribute('mail',{'b'}) give one ADD_ATTRIBUTE item with both values, while
            // replaceAttribute('mail','c') gets its own REPLACE_ATTRIBUTE item.
            ModificationItem item = (ModificationItem) _items.get(mod);
            
            if(item != null){
                Attribute attr = item.getAttribute();
                for(int i = 0; i < values.length;i++){
                    attr.add(values[i]);
                }
                return;
            }
            
            Attribute attr = new BasicAttribute(name);
            for(int i = 0; i < values.length;i++){
                attr.add(values[i]);
            }
            item = new ModificationItem(mod_op,attr);
            _items.put(mod,item);
        }catch(Throwable t){
            LdapException e = new LdapException(t);
            e.context().add("dn", _dn);
            e.context().add("attribute name", name);
            // The label is 'javax.naming.directory.DirContext.' followed by the key that
            // MODOP.findKey returns for the code.
            e.context().add(
                "mod_op",
                 new StringBuffer(DirContext.class.getName()).
                   append(".").append(MODOP.findKey(new Integer(mod_op))).toString()
            );
            e.context().add("modification items", getAllModificationItems());
            close();
            throw e;
        }
    }
    
    private ModificationItem[] getAllModificationItems() {
        // Returns a fresh array on each call; it is empty, not null, when nothing is queued.
        return (ModificationItem[])_items.values().toArray(new ModificationItem[0]);
    }
    
    protected void logicalClose(boolean isInitiative){
        ModificationItem[] items = getAllModificationItems();
        if(items != null){
            // Empties the values of each queued attribute, then hands the map to Cleaner.clean
            // before the superclass finishes the close.
            for(int i = 0; i < items.length;i++){
                items[i].getAttribute().clear();
            }    
        }        
        Cleaner.clean(_items);
        super.logicalClose(isInitiative);
    }

    // Key of a pending modification: one item per operation and attribute name.
    private class Mod{
        
        /**
         * Modification code from DirContext: ADD_ATTRIBUTE, REPLACE_ATTRIBUTE or REMOVE_ATTRIBUTE.
         */
        private int mod_op;
        /**
         * Compared exactly, so 'CN' and 'cn' make separate items.
         */
        private String name;
        
        private Mod(int mod_op,String name){
            this.mod_op = mod_op;
            this.name = name;
        }
        
        public boolean equals(Object obj){
            if(obj == null){
                return false;
            }
            if(!(obj instanceof Mod)){
                return false;
            }
            Mod mod = (Mod)obj;
            // Equal only when both the code and the name match, with two null names counting as
            // equal.
            if(mod_op == mod.mod_op && (name == null ? mod.name == null : name.equals(mod.name))){
                return true;
            }
            return false;
        }

        public int hashCode(){
            // Uses the same two fields as equals, e.g. code 1 with a null name hashes to 31.
            return 31 * mod_op + (name == null ? 0 : name.hashCode());
        }
    }

    public String getName() throws LdapException {
        return _dn;
    }

    public String getNameInNamespace() throws LdapException {
        DirContext dir = null;
        try{
            // If the looked-up object is not a DirContext, the cast fails and is wrapped like any
            // other error; the looked-up context is closed in finally, and a failure to close it
            // is ignored.
            dir = (DirContext)_ctx.lookup(_dn);
            return dir.getNameInNamespace();
        }catch(Throwable t){
            close();
            LdapException e = new LdapException(t);
            e.context().add("dn", _dn);
            throw e;
        }finally{
            if(dir != null){
                try{
                    dir.close();
                }catch(Throwable t){
                    
                }
            }
        }
    }

}
