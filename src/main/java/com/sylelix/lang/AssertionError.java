/*
 * Error thrown by Assert. Inside this package the simple name AssertionError means this class, and
 * each constructor just forwards to EnhancedError.
 */
package com.sylelix.lang;

public class AssertionError extends EnhancedError {
    public AssertionError() {
    }

    public AssertionError(String message) {
        super(message);
    }

    public AssertionError(Throwable cause) {
        super(cause);
    }

    public AssertionError(String message, Throwable cause) {
        super(message, cause);
    }
}
