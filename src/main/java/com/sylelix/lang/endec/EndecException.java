package com.sylelix.lang.endec;

import com.sylelix.lang.EnhancedException;

/**
 * A <tt>EndecException</tt> indicates error in encode or decode a bean object.
 *
 */
public class EndecException extends EnhancedException
{
    /**
     * Constructs an exception with the given message and cause
     */
    public EndecException(String message, Throwable cause) 
    {
        super(message, cause);
    }

    /**
     * Constructs an exception with the given message.
     */
    public EndecException(String message) 
    {
        super(message);
    }

    /**
     * Constructs an exception with the given cause.
     */
    public EndecException(Throwable cause) 
    {
        super(cause);
    }
    
    /**
     * Constructs an exception without any information.
     */
    public EndecException() 
    {
        super();
    }
}
