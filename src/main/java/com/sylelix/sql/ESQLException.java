package com.sylelix.sql;

import com.sylelix.lang.EnhancedException;

/**
 * 封装Sql操作类可能产生的异常
 */
public class ESQLException extends EnhancedException {

    /**
     * Constructor
     */
    public ESQLException() {
        super();
    }

    /**
     * Constructor
     *
     * @param s     String
     * @param cause Throwable
     */
    public ESQLException( String s, Throwable cause ) {
        // Keeps the original failure as the cause. DBProducts passes the resource's string form as
        // the message.
        super( s, cause );
    }

    /**
     * Constructor
     *
     * @param s String
     */
    public ESQLException( String s ) {
        super( s );
    }

    /**
     * Constructor
     *
     * @param cause Throwable
     */
    public ESQLException( Throwable cause ) {
        super( cause );
    }
}
