package com.sylelix.lang.reflect;

/**
 * Thrown when an instance of a bean class cannot be created. Unchecked: callers of
 * BeanClass.newInstance() need only handle IllegalAccessException.
 */
public class InitializationException extends RuntimeException
{
    public InitializationException()
    {
    }

    public InitializationException(String message)
    {
        super(message);
    }

    public InitializationException(Throwable cause)
    {
        super(cause);
    }

    public InitializationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
