/*
 * Runs searches under a base dn on a bound LdapContext and exposes the results as a forward-only
 * cursor. Matching attributes gathered with addAttribute feed the attribute-based executeQuery,
 * while the two filter-based forms ignore them. Each executeQuery closes any previous result
 * enumeration and starts a new one. next moves _result along that enumeration, and the getters
 * read the entry under the cursor, failing until a query has run and next has returned true. init
 * and logicalClose reset the search state so that a pooled searcher starts empty.
 */
package com.sylelix.naming.ldap;

import com.sylelix.lang.LogFactory;

import java.io.Serializable;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

import org.apache.commons.logging.Log;

/**
 * Pooled search operator. Matching attributes collected with addAttribute()
 * are used by executeQuery(String[]); the results are then walked as a
 * cursor with next() and read through the getter methods.
 */
public class LdapSearcher extends LdapPoolableOperator {
    protected static Log LOG = LogFactory.getLog(LdapSearcher.class.getName());
    /**
     * Guards COUNTER so that concurrent constructors never receive the same number.
     */
    protected static Object LOCK = new Object();
    protected static int COUNTER = 0;
    private String _id = null;

    /**
     * conditional matching attribute
     */
    private BasicAttributes _attrs = new BasicAttributes(true);

    /**
     * The entry under the cursor; null before the first next and after the last one.
     */
    private SearchResult _result;
    /**
     * Stays null until an executeQuery succeeds; next and the getters use that null to mean that
     * no query has run yet.
     */
    private NamingEnumeration _resultEnum;
    protected static Object _lock = new Object();
    protected static int _counter = 0;

    /**
     * Numbers each new searcher from a class-wide counter: the first gets "#0", the next "#1". The
     * post-increment happens under LOCK, so two threads cannot read the same value.
     */
    public LdapSearcher() {
        synchronized (LdapSearcher.LOCK) {
            this._id = new StringBuffer("#")
                           .append(LdapSearcher.COUNTER++)
                           .toString();
        }
    }

    public org.apache.commons.logging.Log getLog() {
        return LOG;
    }

    public String getId() {
        return _id;
    }

    protected void logicalClose(boolean isInitiative) {
        // Cleans the matching attributes, then closes the open result enumeration. A failure there
        // is only logged under this searcher's id, so clearing _result and the inherited cleanup
        // still run.
        AttributeUtil.clean(_attrs, true);

        try{
            if(_resultEnum != null)
                _resultEnum.close();
            _resultEnum = null;
        } catch (Throwable t) {
            getLog().error(getId(), t);
        }

        _result = null;

        super.logicalClose(isInitiative);
    }

    public String operationType() {
        return "search subcontext";
    }

    /**
     * @see LdapPoolableOperator#init(javax.naming.ldap.LdapContext, String)
     */
    public void init(LdapContext ctx, String dn)
        throws LdapException {
        // Clears everything a previous user of this pooled searcher left behind (the matching
        // attributes, the enumeration and the current result), then lets the base class bind the
        // new context and dn.
        AttributeUtil.clean(_attrs, true);
        _resultEnum = null;
        _result = null;

        super.init(ctx, dn);
    }

    /**
     * @see LdapPoolableOperator#addAttribute(String, Object)
     */
    public void addAttribute(String name, Object value)
        throws LdapException {
        // A null name is rejected and closes the searcher, because the attribute set is keyed by
        // name.
        if (name == null) {
            close();

            LdapException e = new LdapException("Parameter attribute name must not be null",
                    null);
            e.context().add("dn", _dn);
            throw e;
        }

        try {
            // The set was built to ignore case, so "CN" finds an attribute added as "cn". An
            // existing attribute gains the value; otherwise a new attribute is created.
            // BasicAttribute.add returns false for a value that is already present and leaves the
            // attribute unchanged.
            Attribute attr = _attrs.get(name);

            if (attr != null) {
                attr.add(value);
            } else {
                _attrs.put(name, value);
            }
        } catch (Throwable t) {
            close();

            LdapException e = new LdapException(t);
            e.context().add("dn", _dn);
            e.context().add("attribute name", name);

            // Only Serializable values are put into the exception context; other values are left
            // out.
            if (value instanceof Serializable) {
                e.context().add("attribute value", (Serializable) value);
            }

            throw e;
        }
    }

    /**
     * @see LdapPoolableOperator#addAttribute(String, Object[])
     */
    public void addAttribute(String name, Object[] values)
        throws LdapException {
        if (name == null) {
            close();

            LdapException e = new LdapException("Parameter attribute name must not be null",
                    null);
            e.context().add("dn", _dn);
            throw e;
        }

        // Null or empty values add nothing, so no attribute without values is created. This check
        // follows the name check, so a null name still fails even when there are no values.
        if ((values == null) || (values.length == 0)) {
            return;
        }

        try {
            Attribute attr = _attrs.get(name);

            if (attr == null) {
                attr = new BasicAttribute(name);
                _attrs.put(attr);
            }

            // Values are appended one by one, so ("objectClass", {"person","top"}) gives one
            // attribute holding both values.
            for (int i = 0; i < values.length; i++) {
                attr.add(values[i]);
            }
        } catch (Throwable t) {
            close();

            LdapException e = new LdapException(t);
            e.context().add("dn", _dn);
            e.context().add("attribute name", name);
            throw e;
        }
    }

    /**
     * @see LdapSearcher#executeQuery(String, Object[], SearchControls)
     */
    public boolean executeQuery(String filterExpr, Object[] filterArgs,
        SearchControls cons) throws LdapException {
        try {
            // The previous enumeration is closed before the reference is replaced, releasing the
            // earlier results.
            if(_resultEnum != null)
              _resultEnum.close();
            
            // filterArgs fill the {i} placeholders of filterExpr, as DirContext.search defines.
            _resultEnum = _ctx.search(_dn, filterExpr, filterArgs, cons);
            
            // True means at least one entry matched. The cursor is still before that entry, so
            // next must be called before any getter.
            return _resultEnum.hasMoreElements();
           
        } catch (Throwable t) {
            // The context is recorded first, then the searcher is closed and the error thrown, so
            // a failed query ends this searcher's use.
            LdapException e = new LdapException(t);
            e.context().add("dn", _dn);
            e.context().add("filter", filterExpr);
            e.context().add("SearchControls", cons);

            close();
            throw e;
        }
    }

    /**
     * @see LdapSearcher#executeQuery(String, SearchControls)
     */
    public boolean executeQuery(String filterExpr, SearchControls cons)
        throws LdapException {
        try {
            if(_resultEnum != null)
                _resultEnum.close();

            // Same as the form above, but the filter is used as written, with no argument
            // substitution.
            _resultEnum = _ctx.search(_dn, filterExpr, cons);

            return _resultEnum.hasMoreElements();
        } catch (Throwable t) {
            LdapException e = new LdapException(t);
            e.context().add("dn", _dn);
            e.context().add("filter", filterExpr);
            e.context().add("SearchControls", cons);

            close();
            throw e;
        }
    }

    /**
     * @see LdapOperation#executeQuery(String[])
     */
    public boolean executeQuery(String[] attributesToReturn)
        throws LdapException {
        try {
            if(_resultEnum != null)
                _resultEnum.close();

            // Searches only the entries directly inside the context named by _dn that hold all the
            // matching attributes; with no matching attributes, every such entry matches. A null
            // attributesToReturn returns all attributes, and an empty array returns none.
            _resultEnum = _ctx.search(_dn, _attrs, attributesToReturn);

            return _resultEnum.hasMoreElements();
        } catch (Throwable t) {
            LdapException e = new LdapException(t);
            e.context().add("dn", _dn);
            // The matching attributes are recorded as text.
            e.context().add("matching attributes", _attrs.toString());
            e.context().add("attributesToReturn", attributesToReturn);

            close();
            throw e;
        }
    }

    /**
     * @throws LdapException if no executeQuery method has been called yet
     * or the search results cannot be read.
     */
    public boolean next() throws LdapException {
        // next is the only way to move _result; without a prior query there is nothing to walk, so
        // the searcher is closed and an error thrown.
        if (_resultEnum == null) {
            close();
            
            LdapException e = new LdapException("Please call any executeQuery method before call next method",
                    null);
            e.context().add("dn", _dn);
            throw e;
        }

        try{
          // Past the last entry _result becomes null, so the getters then fail with the
          // invalid-position error. With one match the sequence is: executeQuery true, next true,
          // next false.
          if(_resultEnum.hasMoreElements()){
              _result = (SearchResult)_resultEnum.nextElement();
              
              return true;
          }else{
              _result = null;

              return false;
          }
        }catch(Throwable t){
            LdapException e = new LdapException(t);
            e.context().add("dn", _dn);
    
            close();
            throw e;
        }        
    }

    /**
     * @see LdapOperation#getAttribute(String)
     * @throws LdapException if the cursor state is not ready,
     * including cursor is at invalid position and no executeQuery method called yet
     */
    public Attribute getAttribute(String name)
        throws LdapException {
        // Checks run in order (null name, no query yet, cursor not on an entry), and each failure
        // closes the searcher.
        if (name == null) {
            close();

            LdapException e = new LdapException("Parameter attribute name must not be null",
                    null);
            e.context().add("dn", _dn);
            throw e;
        }
        
        if (_resultEnum == null) {
            close();

            LdapException e = new LdapException("Please call any executeQuery method firstly",
                    null);
            e.context().add("dn", _dn);
            throw e;
        }

        if (_result == null) {
            close();

            LdapException e = new LdapException("The cursor at invaliad position(before begin or after end), or the result is empty",
                    null);
            e.context().add("dn", _dn);
            throw e;
        }
        
        try {
            // Returns null, without closing, when the current entry lacks the attribute.
            return _result.getAttributes().get(name);
        } catch (Throwable t) {
            close();

            LdapException e = new LdapException(t);
            e.context().add("dn", _dn);
            e.context().add("attribute name", name);
            throw e;
        }
    }

    /**
     * @see LdapOperation#getAttributes(String[])
     * @throws LdapException if the cursor state is not ready,
     * including cursor is at invalid position and no executeQuery method called yet
     */
    public Attribute[] getAttributes(String[] names)
        throws LdapException {
        if (_resultEnum == null) {
            close();

            LdapException e = new LdapException("Please call any executeQuery method firstly",
                    null);
            e.context().add("dn", _dn);
            throw e;
        }

        if (_result == null) {
            close();

            LdapException e = new LdapException("The cursor at invaliad position(before begin or after end), or the result is empty",
                    null);
            e.context().add("dn", _dn);
            throw e;
        }

        try {

            // With null names, every attribute of the entry is returned, in the order
            // Attributes.getAll yields them.
            if (names == null) {
                Attributes attrs = _result.getAttributes();
                Attribute[] array = new Attribute[attrs.size()];
                NamingEnumeration em = attrs.getAll();
                
                int i = 0;
                while (em.hasMoreElements()) {
                    array[i++] = (Attribute)em.nextElement();
                }
                
                return array;
            } else {
                Attributes attrs = _result.getAttributes();
                // With names given, the array matches them position by position and holds null
                // where the entry lacks one: {"cn","x"} on an entry without x gives [cn, null]. An
                // empty names array gives an empty result.
                Attribute[] array = new Attribute[names.length];
                
                for (int i = 0; i < array.length; i++) {
                    array[i] = attrs.get(names[i]);
                }
                
                return array;
            }
        } catch (Throwable t) {
            close();

            LdapException e = new LdapException(t);
            e.context().add("dn", _dn);
            e.context().add("attributes", names);
            throw e;
        }
    }

    /**
     * @see LdapOperation#getAttributeids()
     * @throws LdapException if the cursor state is not ready,
     * including cursor is at invalid position and no executeQuery method called yet
     */
    public String[] getAttributeids() throws LdapException {
        if (_resultEnum == null) {
            close();

            LdapException e = new LdapException("Please call any executeQuery method firstly",
                    null);
            e.context().add("dn", _dn);
            throw e;
        }

        if (_result == null) {
            close();

            LdapException e = new LdapException("The cursor at invaliad position(before begin or after end), or the result is empty",
                    null);
            e.context().add("dn", _dn);
            throw e;
        }

        try {
            // The array is sized from attrs.size() and filled from getIDs, so it holds one id per
            // attribute of the current entry.
            Attributes attrs = _result.getAttributes();
            int size = attrs.size();
            String[] array = new String[size];
            NamingEnumeration em = attrs.getIDs();  
            
            int i = 0;
            while (em.hasMoreElements()) {
                array[i++] = (String) em.nextElement();
            }
            
            return array; 
        } catch (Throwable t) {
            LdapException e = new LdapException(t);
            e.context().add("dn", _dn);

            close();
            throw e;
        }
    }

    /**
     * @see LdapOperator#getName()
     * @throws LdapException if the cursor state is not ready,
     * including cursor is at invalid position and no executeQuery method called yet
     */
    public String getName() throws LdapException {
        if (_resultEnum == null) {
            close();
            
            LdapException e = new LdapException("Please call any executeQuery method firstly",
                    null);
            e.context().add("dn", _dn);
            throw e;
        }

        if (_result == null) {
            close();
            
            LdapException e = new LdapException("The cursor at invaliad position(before begin or after end), or the result is empty",
                null);
            e.context().add("dn", _dn);
            throw e;
        }
        
        try {
           // With an empty base dn, the result name is returned as given, with nothing to append.
           if(_dn.length() == 0){
                return _result.getName();
            }else{
                // A relative empty name is the base entry itself, so the base dn is returned. Any
                // other relative name is joined to the base with a comma: "uid=u1" under
                // "ou=a,dc=b" gives "uid=u1,ou=a,dc=b". A name not marked relative is returned
                // unchanged.
                if(_result.isRelative() && "".equals(_result.getName()))
                  return _dn;
                else if(_result.isRelative())
                  return new StringBuffer(String.valueOf(_result.getName())).append(",")
                                          .append(_dn)
                                          .toString();
                else
                  return _result.getName();      
            }            
        } catch (Throwable t) {
            close();

            LdapException e = new LdapException(t);
            e.context().add("dn", _dn);
            throw e;
        }
    }

    /**
     * @see LdapOperator#getNameInNamespace()
     * @throws LdapException if the cursor state is not ready,
     * including cursor is at invalid position and no executeQuery method called yet
     */
    public String getNameInNamespace() throws LdapException {
        if (_resultEnum == null) {
            close();

            LdapException e = new LdapException("Please call any executeQuery method firstly",
                    null);
            e.context().add("dn", _dn);
            throw e;
        }

        if (_result == null) {
            close();

            LdapException e = new LdapException("The cursor at invaliad position(before begin or after end), or the result is empty",
                    null);
            e.context().add("dn", _dn);
            throw e;
        }
        
        DirContext dir = null;
        
        try {
            // The name built by getName is looked up through the bound context, and the context
            // found reports its name in the namespace. A failing getName is caught here as well
            // and closes the searcher.
            dir = (DirContext)_ctx.lookup(getName());
            return dir.getNameInNamespace();
        } catch (Throwable t) {
            close();

            LdapException e = new LdapException(t);
            e.context().add("dn", _dn);
            throw e;
        } finally {
            // The looked-up context is closed on every path, and errors from that close are
            // ignored so they cannot replace the result or the original exception.
            if (dir != null) {
                try {
                    dir.close();
                } catch (Throwable e) {
                }
            }
        }
    }
}
