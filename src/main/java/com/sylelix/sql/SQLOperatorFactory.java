/*
 * A singleton that hands out pooled SQL operators, choosing one of four pools by the statement's
 * leading keyword. startStatement trims the SQL and picks a query, update or call operator. It
 * then lets an optional Wrapper, looked up in the registry under "sqloperator.app.wrapper",
 * replace that operator, and calls init with the trimmed text before returning it. startBatch
 * skips the keyword check and always takes a batch operator, initialised with the SQL as given.
 * The pool getters return the same pool objects the start methods allocate from.
 */
package com.sylelix.sql;

import com.sylelix.lang.Assert;
import com.sylelix.lang.LocalReference;
import com.sylelix.lang.StringUtil;
import com.sylelix.naming.RegistryUtil;
import com.sylelix.pool.PoolException;
import com.sylelix.pool.Poolable;
import com.sylelix.pool.PoolableFactory;

import java.sql.Connection;

public class SQLOperatorFactory
{
    /**
     * Store instance of SQLOperatorFactory
     */
    private static final LocalReference REF = new LocalReference()
    {
        // REF holds the single factory, and this override is how REF builds it.
        protected Object createInstance()
        {
            return new SQLOperatorFactory();
        }
    };

    /**
     * Pool Of SQLQuery
     */
    private SQLOperatorPool _query = new SQLOperatorPool(
            new PoolableFactory()
            {
                public Poolable createPoolable()
                {
                    return new SQLQuery();
                }
            }, "SQLQueryPool");

    /**
     * Pool Of SQLUpdate
     */
    private SQLOperatorPool _update = new SQLOperatorPool(
            new PoolableFactory()
            {
                public Poolable createPoolable()
                {
                    return new SQLUpdate();
                }
            }, "SQLUpdatePool");

    /**
     * Pool Of SQlBatch
     */
    private SQLOperatorPool _batch = new SQLOperatorPool(
            new PoolableFactory()
            {
                public Poolable createPoolable()
                {
                    return new SQLBatch();
                }
            }, "SQLBatchPool");

    /**
     * Pool of SQLCall
     */
    private SQLOperatorPool _call = new SQLOperatorPool(
            new PoolableFactory()
            {
                public Poolable createPoolable()
                {
                    return new SQLCall();
                }
            }, "SQLCallPool");

    /**
     * 拦截器
     */
    public interface Wrapper
    {
        public SQLOperator wrap(SQLOperator operator);
    }

    /**
     * 构造函数(私有)
     */
    private SQLOperatorFactory()
    {
        super();
    }

    /**
     * Synchronized on the class, so concurrent callers reach REF one at a time.
     */
    public synchronized static SQLOperatorFactory getInstance()
    {
        return (SQLOperatorFactory) REF.get();
    }

    public SQLOperation startStatement(Connection conn, String sql,
            boolean forwardOnly) throws ESQLException, PoolException
    {
        Assert.notNull(conn, "Connection");
        Assert.hasLength(sql, "sql");
        String tempSql = sql.trim();
        SQLOperator oper = null;
        // Each prefix includes a trailing space. So " select * from t" is trimmed and goes to the
        // query pool, while "select" followed by a newline or tab, or "select" alone, matches no
        // branch.
        if (StringUtil.startsWithIgnoreCase(tempSql, "select "))
        { // SELECT SQL
            oper = (SQLOperator) _query.allocate();
        }
        else if (StringUtil.startsWithIgnoreCase(tempSql, "show "))
        {// SHOW SQL
            oper = (SQLOperator) _query.allocate();
        }
        else if (StringUtil.startsWithIgnoreCase(tempSql, "describe "))
        {// DESCRIBE SQL
            oper = (SQLOperator) _query.allocate();
        }
        else if (StringUtil.startsWithIgnoreCase(tempSql, "insert "))
        {// INSERT SQL
            oper = (SQLOperator) _update.allocate();
        }
        else if (StringUtil.startsWithIgnoreCase(tempSql, "update "))
        {// UPDATE SQL
            oper = (SQLOperator) _update.allocate();
        }
        else if (StringUtil.startsWithIgnoreCase(tempSql, "delete "))
        {// DELETE SQL
            oper = (SQLOperator) _update.allocate();
        }
        else if (StringUtil.startsWithIgnoreCase(tempSql, "create "))
        {// CREATE SQL
            oper = (SQLOperator) _update.allocate();
        }
        else if (StringUtil.startsWithIgnoreCase(tempSql, "alter "))
        {// ALTER SQL
            oper = (SQLOperator) _update.allocate();
        }
        else if (StringUtil.startsWithIgnoreCase(tempSql, "drop "))
        {// DROP SQL
            oper = (SQLOperator) _update.allocate();
        }
        else if (StringUtil.startsWithIgnoreCase(tempSql, "execute "))
        {// EXECUTE SQL
            oper = (SQLOperator) _update.allocate();
        }
        else if (StringUtil.startsWithIgnoreCase(tempSql, "set "))
        { // SET SQL
            oper = (SQLOperator) _update.allocate();
        }
        else if (StringUtil.startsWithIgnoreCase(tempSql, "{"))
        {// CALL SQL
            // Text starting with "{" goes to the call pool, with no space required after it.
            oper = (SQLOperator) _call.allocate();
        }
        if (oper != null)
        {
            try
            {
                // The lookup runs on every allocation, so a wrapper registered later takes effect
                // for later statements. A failure in the lookup, the cast or wrap leaves oper as
                // it was allocated.
                Wrapper wrapper = (Wrapper) RegistryUtil.getRegistry().lookup(
                        "sqloperator.app.wrapper");
                if (wrapper != null)
                {
                    oper = wrapper.wrap(oper);
                }
            }
            catch (Throwable t)
            {
                // 未注册拦截器时直接使用原操作对象
            }
            // init is called on the wrapped operator, so a wrapper sees the init call, and the
            // trimmed text is what gets prepared.
            oper.init(conn, tempSql, forwardOnly);
            return oper;
        }
        else
        {
            // Unrecognised text is reported with the untrimmed sql as the caller passed it.
            ESQLException e = new ESQLException("Invalid sql sentence", null);
            e.context().add("sql", sql);
            e.context().add("forwardOnly", forwardOnly);
            throw e;
        }
    }

    public SQLOperation startBatch(Connection conn, String sql,
            boolean forwardOnly) throws ESQLException, PoolException
    {
        Assert.notNull(conn, "Connection");
        Assert.hasLength(sql, "sql");
        // No keyword check is made here; the SQL reaches init untrimmed, and SQLBatch records it
        // as the first batch text.
        SQLOperator oper = (SQLOperator) _batch.allocate();
        oper.init(conn, sql, forwardOnly);
        return oper;
    }

    public SQLOperatorPool getBatchPool()
    {
        return _batch;
    }

    public SQLOperatorPool getCallPool()
    {
        return _call;
    }

    public SQLOperatorPool getQueryPool()
    {
        return _query;
    }

    public SQLOperatorPool getUpdatePool()
    {
        return _update;
    }

}
