package com.sylelix.lang.reflect;

/**
 * Exception thrown when read an unreadable property.
 */
public class UnreadablePropertyException extends ReflectException
{
    /**
     * 构造函数
     */
    public UnreadablePropertyException()
    {
    }
    /**
     * 构造函数
     * @param message String
     */
    public UnreadablePropertyException(String message)
    {
        super(message);
     }
    /**
     *
     * @param cause Throwable
     */
    public UnreadablePropertyException(Throwable cause)
    {
        // Unlike ReadPropertyException, this means the property cannot be read at all, not that a
        // read failed.
        super(cause);
    }
    /**
     * 构造函数
     * @param message String
     * @param cause Throwable
     */
    public UnreadablePropertyException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
