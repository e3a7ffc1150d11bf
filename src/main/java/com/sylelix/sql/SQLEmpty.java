/*
 * A shared do-nothing operator: the single INSTANCE always reports itself closed, has id "#*" and
 * empty SQL text, and ignores init and logicalClose.
 */
package com.sylelix.sql;

import com.sylelix.lang.LogFactory;

import java.io.Serializable;
import java.sql.Connection;

import org.apache.commons.logging.Log;

public class SQLEmpty extends SQLPoolableOperator
{
    public static final SQLEmpty INSTANCE = new SQLEmpty();

    protected static Log LOG = LogFactory.getLog(SQLEmpty.class.getName());

    /**
     * 构造函数(私有)
     */
    private SQLEmpty()
    {
        super();
        // Replaces the inherited invalid-state message, so callers who reach this placeholder are
        // told to start an operation first.
        MSG_INVALID_STATE = "Invalid state,please call startXXX() first";
    }

    public Log getLog()
    {
        return LOG;
    }

    public String getId()
    {
        return "#*";
    }

    protected Serializable sql()
    {
        return "";
    }

    public void init(Connection connection, String sql, boolean forwardOnly)
            throws ESQLException
    {

    }

    protected void logicalClose(boolean isInitiative)
    {

    }

    public boolean isClosed()
    {
        return true;
    }
}
