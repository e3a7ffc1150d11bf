/*
 * Gives every pooled Ldap operator a common base: init binds it to an LdapContext and a dn. Every
 * operation method that a subclass does not override rejects the call by closing the operator and
 * throwing an LdapException. That exception's context names the operator class, its
 * operationType() and the dn. Only the request and response control methods do real work here,
 * passing straight to the bound context. Subclasses override just the methods that fit their
 * operation, so calling executeUpdate on a searcher, for example, ends that operator's use.
 */
package com.sylelix.naming.ldap;

import com.sylelix.pool.AbstractPoolable;

import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;

public abstract class LdapPoolableOperator extends AbstractPoolable
    implements LdapOperator {
    /**
     * Message shared by every rejected call below; the details go in the exception context rather
     * than in the text.
     */
    protected String MSG_INVALID_STATE = "Invalid invoking,called method is not match ldap operation you declared";
    /**
     * Set by init and cleared in logicalClose, so a context call made after close hits a null
     * reference.
     */
    protected LdapContext _ctx;
    /**
     * Not cleared in logicalClose, so exceptions built after the operator has been closed still
     * record the dn.
     */
    protected String _dn;
    protected String _nameInNamespace;

    /**
     * Returns true unconditionally; no state of the context is checked.
     */
    public boolean isHealth() {
        return true;
    }

    /**
     * Empty because the operator holds no resource of its own; the LdapContext is only dropped in
     * logicalClose, never closed here.
     */
    public void physicalClose() {
    }

    /**
     * Drops the context and the cached namespace name before the inherited close. _dn stays set,
     * which is why error contexts built after close still show it.
     */
    protected void logicalClose(boolean isInitiative) {
        _ctx = null;
        _nameInNamespace = null;
        super.logicalClose(isInitiative);
    }

    /**
     * @see LdapSearcher#init(javax.naming.ldap.LdapContext, String)
     */
    public void init(LdapContext ctx, String dn) throws LdapException {
        // Rebinds a reused operator: the previous context and dn are replaced and the cached
        // namespace name is cleared, so nothing carries over from an earlier allocation.
        _ctx = ctx;
        _dn = dn;
        _nameInNamespace = null;
    }

    public void close() {
        // Goes through the inherited no-argument logicalClose, not straight to the
        // logicalClose(boolean) override above.
        super.logicalClose();
    }

    public boolean isClosed() {
        // Reflects only the logical close state set through close().
        return isLogicalClosed();
    }

    /**
     * Each subclass returns its own value, which is written into the "operation type" entry of
     * rejection errors; LdapSearcher returns "search subcontext".
     */
    public abstract String operationType();

    /**
     * @see LdapOperator#addAttribute(String, Object)
     */
    public void addAttribute(String name, Object value)
        throws LdapException {
        // Default for operators that take no attributes. The operator is closed first, so it
        // cannot be used after this exception; then the error is thrown with class, operation type
        // and dn.
        close();

        LdapException e = new LdapException(MSG_INVALID_STATE, null);
        e.context().add("operator", this.getClass().getName());
        e.context().add("operation type", operationType());
        e.context().add("dn", _dn);
        throw e;
    }

    /**
     * @see LdapOperator#addAttribute(String, Object[])
     */
    public void addAttribute(String name, Object[] values)
        throws LdapException {
        // Same rejection for the multi-valued form: close first, then throw.
        close();

        LdapException e = new LdapException(MSG_INVALID_STATE, null);
        e.context().add("operator", this.getClass().getName());
        e.context().add("operation type", operationType());
        e.context().add("dn", _dn);
        throw e;
    }

    /**
     * @see LdapOperator#addObjectClass(String)
     */
    public void addObjectClass(String objectClass)
        throws LdapException {
        // Object classes are rejected unless a subclass overrides this method.
        close();

        LdapException e = new LdapException(MSG_INVALID_STATE, null);
        e.context().add("operator", this.getClass().getName());
        e.context().add("operation type", operationType());
        e.context().add("dn", _dn);
        throw e;
    }

    /**
     * @see LdapOperator#clearObjectClass()
     */
    public void clearObjectClass() throws LdapException {
        // Rejected the same way; the caller gets the operator class in the context to see which
        // operator refused.
        close();

        LdapException e = new LdapException(MSG_INVALID_STATE, null);
        e.context().add("operator", this.getClass().getName());
        e.context().add("operation type", operationType());
        e.context().add("dn", _dn);
        throw e;
    }

    /**
     * @see LdapOperator#executeQuery(String, Object[], SearchControls)
     */
    public boolean executeQuery(String filterExpr, Object[] filterArgs,
        SearchControls cons) throws LdapException {
        // Query methods are rejected by default; LdapSearcher overrides all three forms.
        close();

        LdapException e = new LdapException(MSG_INVALID_STATE, null);
        e.context().add("operator", this.getClass().getName());
        e.context().add("operation type", operationType());
        e.context().add("dn", _dn);
        throw e;
    }

    /**
     * @see LdapOperator#executeQuery(String, SearchControls)
     */
    public boolean executeQuery(String filterExpr, SearchControls cons)
        throws LdapException {
        // Same default rejection for the filter form without arguments.
        close();

        LdapException e = new LdapException(MSG_INVALID_STATE, null);
        e.context().add("operator", this.getClass().getName());
        e.context().add("operation type", operationType());
        e.context().add("dn", _dn);
        throw e;
    }

    /**
     * @see LdapOperator#executeQuery(String[])
     */
    public boolean executeQuery(String[] attributesToReturn)
        throws LdapException {
        // Same default rejection for the attribute-matching query form.
        close();

        LdapException e = new LdapException(MSG_INVALID_STATE, null);
        e.context().add("operator", this.getClass().getName());
        e.context().add("operation type", operationType());
        e.context().add("dn", _dn);
        throw e;
    }

    /**
     * @see LdapOperator#executeUpdate()
     */
    public void executeUpdate() throws LdapException {
        // Rejected like the other defaults, with close before throw.
        close();

        LdapException e = new LdapException(MSG_INVALID_STATE, null);
        e.context().add("operator", this.getClass().getName());
        e.context().add("operation type", operationType());
        e.context().add("dn", _dn);
        throw e;
    }

    /**
     * @see LdapOperator#getAttribute(String)
     */
    public Attribute getAttribute(String name) throws LdapException {
        // Reading attributes needs a result cursor, which this base class does not keep, so the
        // call is rejected.
        close();

        LdapException e = new LdapException(MSG_INVALID_STATE, null);
        e.context().add("operator", this.getClass().getName());
        e.context().add("operation type", operationType());
        e.context().add("dn", _dn);
        throw e;
    }

    /**
     * @see LdapOperator#getAttributes(String[])
     */
    public Attribute[] getAttributes(String[] names) throws LdapException {
        // Rejected for the same reason as getAttribute.
        close();

        LdapException e = new LdapException(MSG_INVALID_STATE, null);
        e.context().add("operator", this.getClass().getName());
        e.context().add("operation type", operationType());
        e.context().add("dn", _dn);
        throw e;
    }

    /**
     * @see LdapOperator#getAttributeids()
     */
    public String[] getAttributeids() throws LdapException {
        // Rejected; attribute ids also come from a result cursor.
        close();

        LdapException e = new LdapException(MSG_INVALID_STATE, null);
        e.context().add("operator", this.getClass().getName());
        e.context().add("operation type", operationType());
        e.context().add("dn", _dn);
        throw e;
    }

    /**
     * @see LdapOperator#getName()
     */
    public String getName() throws LdapException {
        // Rejected here; an operator with a current result supplies its own name logic.
        close();

        LdapException e = new LdapException(MSG_INVALID_STATE, null);
        e.context().add("operator", this.getClass().getName());
        e.context().add("operation type", operationType());
        e.context().add("dn", _dn);
        throw e;
    }

    /**
     * @see LdapOperator#getNameInNamespace()
     */
    public String getNameInNamespace() throws LdapException {
        // Rejected by default, like the other result-reading methods.
        close();

        LdapException e = new LdapException(MSG_INVALID_STATE, null);
        e.context().add("operator", this.getClass().getName());
        e.context().add("operation type", operationType());
        e.context().add("dn", _dn);
        throw e;
    }

    /**
     * @see LdapOperator#getRequestControls()
     */
    public Control[] getRequestControls() throws LdapException {
        try {
            // Passes through to the bound context. After close _ctx is null, so the call fails
            // with a NullPointerException, which is caught as a Throwable and rethrown as an
            // LdapException carrying the dn.
            return _ctx.getRequestControls();
        } catch (Throwable t) {
            close();

            LdapException e = new LdapException(t);
            e.context().add("dn", _dn);
            throw e;
        }
    }

    /**
     * @see LdapOperator#getResponseControls()
     */
    public Control[] getResponseControls() throws LdapException {
        try {
            // Same pass-through and wrapping as getRequestControls; it reports the response
            // controls of the last operation on the shared context.
            return _ctx.getResponseControls();
        } catch (Throwable t) {
            close();

            LdapException e = new LdapException(t);
            e.context().add("dn", _dn);
            throw e;
        }
    }

    /**
     * @see LdapOperator#next()
     */
    public boolean next() throws LdapException {
        // next is rejected unless the subclass keeps a result cursor, as LdapSearcher does.
        close();

        LdapException e = new LdapException(MSG_INVALID_STATE, null);
        e.context().add("operator", this.getClass().getName());
        e.context().add("operation type", operationType());
        e.context().add("dn", _dn);
        throw e;
    }

    /**
     * @see LdapOperator#removeAttribute(String, Object)
     */
    public void removeAttribute(String name, Object value)
        throws LdapException {
        // Attribute removal is rejected by default with close before throw.
        close();

        LdapException e = new LdapException(MSG_INVALID_STATE, null);
        e.context().add("operator", this.getClass().getName());
        e.context().add("operation type", operationType());
        e.context().add("dn", _dn);
        throw e;
    }

    /**
     * @see LdapOperator#removeAttribute(String, Object[])
     */
    public void removeAttribute(String name, Object[] values)
        throws LdapException {
        // Same rejection for the multi-valued removal form.
        close();

        LdapException e = new LdapException(MSG_INVALID_STATE, null);
        e.context().add("operator", this.getClass().getName());
        e.context().add("operation type", operationType());
        e.context().add("dn", _dn);
        throw e;
    }

    /**
     * @see LdapOperator#replaceAttribute(String, Object)
     */
    public void replaceAttribute(String name, Object value)
        throws LdapException {
        // Attribute replacement is rejected by default.
        close();

        LdapException e = new LdapException(MSG_INVALID_STATE, null);
        e.context().add("operator", this.getClass().getName());
        e.context().add("operation type", operationType());
        e.context().add("dn", _dn);
        throw e;
    }

    /**
     * @see LdapOperator#replaceAttribute(String, Object[])
     */
    public void replaceAttribute(String name, Object[] values)
        throws LdapException {
        // Same rejection for the multi-valued replacement form.
        close();

        LdapException e = new LdapException(MSG_INVALID_STATE, null);
        e.context().add("operator", this.getClass().getName());
        e.context().add("operation type", operationType());
        e.context().add("dn", _dn);
        throw e;
    }

    /**
     * @see LdapOperator#setRequestControls(Control[])
     */
    public void setRequestControls(Control[] requestControls)
        throws LdapException {
        try {
            // Sets controls on the bound context itself, so they apply to later requests made
            // through that context, not only to this operator.
            _ctx.setRequestControls(requestControls);
        } catch (Throwable t) {
            close();

            LdapException e = new LdapException(t);
            e.context().add("dn", _dn);
            throw e;
        }
    }
}
