package com.sylelix.lang.endec;

/**
 * A <tt>NameException</tt> indicates that the names of a bean or of its elements cannot be found.
 *
 */
public class NameException extends EndecException
{
    public NameException(String message, Throwable cause) 
    {
        super(message, cause);
    }

    public NameException(String message) 
    {
        super(message);
    }

    public NameException(Throwable cause) 
    {
        super(cause);
    }
}
