/*
 * Adds init, which readies an operator for a connection and SQL.
 */
package com.sylelix.sql;

import java.sql.Connection;

public interface SQLOperator extends SQLOperation
{
    public void init(Connection connection, String sql, boolean forwardOnly)
            throws ESQLException;
}
