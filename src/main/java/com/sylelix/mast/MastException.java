/*
 * Exception type extended by the other exceptions of this package, with four constructors that
 * pass straight to EnhancedException; Scheduler adds diagnostic entries through context() before
 * rethrowing.
 */
package com.sylelix.mast;

import com.sylelix.lang.EnhancedException;

/**
 * MastException
 * 
 */
public class MastException extends EnhancedException
{

    public MastException()
    {
        super();
    }

    /**
     * @param message
     * @param cause
     */
    public MastException(String message, Throwable cause)
    {
        super(message,cause);
    }

    /**
     * @param message
     */
    public MastException(String message)
    {
        super(message);
    }

    /**
     * @param cause
     */
    public MastException(Throwable cause)
    {
        super(cause);
    }

}
