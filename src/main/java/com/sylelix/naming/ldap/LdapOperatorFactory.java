/*
 * Routes requests for Ldap operators to one of four pools, each filled by an anonymous factory
 * that builds one operator type: creator, modifier, destroyer or searcher. Callers get the single
 * factory through getInstance and then call getLdapOperation with a context, a dn and an operation
 * code. The matching pool allocates an operator, which is bound to the context and dn before it is
 * returned. The pools are also exposed directly through getters.
 */
package com.sylelix.naming.ldap;

import com.sylelix.lang.Assert;
import com.sylelix.lang.LocalReference;
import com.sylelix.pool.PoolException;
import com.sylelix.pool.Poolable;
import com.sylelix.pool.PoolableFactory;

import javax.naming.ldap.LdapContext;

/**
 * Hands out pooled Ldap operators for create, modify, destroy and search
 * operations.
 */
public class LdapOperatorFactory {
    /**
     * Holds the factory instance; its createInstance is the only code here that can call the
     * private constructor, and getInstance reads the instance through REF.get().
     */
    private static final LocalReference REF = new LocalReference() {
            protected Object createInstance() {
                return new LdapOperatorFactory();
            }
        };

    private LdapOperatorPool _creatorPool = new LdapOperatorPool(new PoolableFactory() {
                public Poolable createPoolable() {
                    return new LdapCreator();
                }
            }, "LdapCreatorPool");

    private LdapOperatorPool _modifierPool = new LdapOperatorPool(new PoolableFactory() {
                public Poolable createPoolable() {
                    return new LdapModifier();
                }
            }, "LdapModifierPool");

    private LdapOperatorPool _destroyerPool = new LdapOperatorPool(new PoolableFactory() {
                public Poolable createPoolable() {
                    return new LdapDestroyer();
                }
            }, "LdapDestroyerPool");

    private LdapOperatorPool _searcherPool = new LdapOperatorPool(new PoolableFactory() {
                public Poolable createPoolable() {
                    return new LdapSearcher();
                }
            }, "LdapSearcherPool");

    private LdapOperatorFactory() {
    }

    /**
     * Synchronized at class level, so concurrent first calls reach REF.get() one at a time.
     */
    public synchronized static LdapOperatorFactory getInstance() {
        return (LdapOperatorFactory) REF.get();
    }

    /**
     * @see LdapBase#CREATE
     * @see LdapBase#MODIFY
     * @see LdapBase#DESTORY
     * @see LdapBase#SEARCH
     */
    public LdapOperation getLdapOperation(LdapContext ctx, String dn,
        int operation) throws LdapException, PoolException {
        Assert.notNull(ctx, "LdapContext");
        Assert.notNull(dn, "dn");

        LdapOperator oper = null;

        // Each code maps to exactly one pool. A code that matches none of the four leaves oper
        // null, and no pool is touched.
        if (operation == LdapBase.CREATE) {
            oper = (LdapOperator) _creatorPool.allocate();
        } else if (operation == LdapBase.MODIFY) {
            oper = (LdapOperator) _modifierPool.allocate();
        } else if (operation == LdapBase.DESTORY) {
            oper = (LdapOperator) _destroyerPool.allocate();
        } else if (operation == LdapBase.SEARCH) {
            oper = (LdapOperator) _searcherPool.allocate();
        }

        if (oper != null) {
            // The operator is bound to the caller's context and dn before it is handed out, so it
            // is ready for its operation-specific calls.
            oper.init(ctx, dn);
        } else {
            // Reached only for an unknown operation code. The dn and the code are recorded in the
            // exception context, so code 99 yields the context entry operation=99.
            LdapException e = new LdapException("Invalid operation parameter",
                    null);
            e.context().add("dn", dn);
            e.context().add("operation", operation);
            throw e;
        }

        return oper;
    }

    public LdapOperatorPool getCreatorPool() {
        return _creatorPool;
    }

    public LdapOperatorPool getDestroyerPool() {
        return _destroyerPool;
    }

    public LdapOperatorPool getModifierPool() {
        return _modifierPool;
    }

    public LdapOperatorPool getSearcherPool() {
        return _searcherPool;
    }
}
