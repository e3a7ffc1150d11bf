package com.sylelix.lang.reflect;

/**
 * Exception thrown when write to an unwritable property.
 */
public class UnwritablePropertyException extends ReflectException
{
    public UnwritablePropertyException()
    {
    }
    /**
     *
     * @param message String
     */
    public UnwritablePropertyException(String message)
    {
        super(message);
    }
    /**
     *
     * @param cause Throwable
     */
    public UnwritablePropertyException(Throwable cause)
    {
        // Unlike WritePropertyException, this means the property cannot be written at all, not
        // that a write failed.
        super(cause);
    }
    /**
     *
     * @param message String
     * @param cause Throwable
     */
    public UnwritablePropertyException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
