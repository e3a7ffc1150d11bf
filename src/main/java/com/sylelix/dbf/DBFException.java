package com.sylelix.dbf;

import com.sylelix.lang.EnhancedException;

/**
 * Checked exception for DBF reading and writing. Every constructor passes its arguments unchanged
 * to EnhancedException.
 */
public class DBFException extends EnhancedException {

    /**
     * Constructor for DBFException.
     */
    public DBFException() {
        super();
    }

    /**
     * Constructor for DBFException.
     * @param message a message describing the exception
     * @param cause the underlying cause of the exception
     */
    public DBFException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor for DBFException.
     * @param message a message describing the exception
     */
    public DBFException(String message) {
        super(message);
    }

    /**
     * Constructor for DBFException
     * @param cause the underlying cause of the exception
     */
    public DBFException(Throwable cause) {
        super(cause);
    }

}
