package com.sylelix.lang.reflect;

/**
 * Base of the exceptions raised while reflecting on beans.
 */
public class ReflectException extends Exception
{
    public ReflectException()
    {
    }

    public ReflectException(String message)
    {
        super(message);
    }

    public ReflectException(Throwable cause)
    {
        super(cause);
    }

    public ReflectException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
