package com.sylelix.xdo.sql;

import com.sylelix.xdo.XDOException;

/**
 * SQL操作异常类。
 */
public class SQLOperationException extends XDOException {

    /**
     * 缺省构造器。
     */
    public SQLOperationException() {
        super();
    }

    /**
     * 带有异常消息和异常原因的构造器。
     * @param message 异常消息。
     * @param cause 异常原因。
     */
    public SQLOperationException(String message, Throwable cause) {
        // The cause is kept so callers can reach the underlying failure through the standard
        // exception chain.
        super(message, cause);
    }

    /**
     * 带有异常消息的构造器。
     * @param message 异常消息。
     */
    public SQLOperationException(String message) {
        super(message);
    }

    /**
     * 带有异常原因的构造器。
     * @param cause 异常原因。
     */
    public SQLOperationException(Throwable cause) {
        super(cause);
    }
}
