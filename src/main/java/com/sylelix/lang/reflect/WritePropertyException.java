package com.sylelix.lang.reflect;

/**
 * Exception thrown when write a writable property.
 */
public class WritePropertyException extends ReflectException
{
    public WritePropertyException()
    {
    }
    /**
     *
     * @param message String
     */
    public WritePropertyException(String message)
    {
        super(message);
    }
    /**
     *
     * @param cause Throwable
     */
    public WritePropertyException(Throwable cause)
    {
        super(cause);
    }
    /**
     *
     * @param message String
     * @param cause Throwable
     */
    public WritePropertyException(String message, Throwable cause)
    {
        // Carries the failure raised while writing a writable property. The cause is kept for its
        // stack trace.
        super(message, cause);
    }
}
