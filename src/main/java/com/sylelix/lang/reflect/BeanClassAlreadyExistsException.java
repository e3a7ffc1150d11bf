package com.sylelix.lang.reflect;

/**
 * 如果动态创建的BeanClass已经存在.
 */
public class BeanClassAlreadyExistsException extends RuntimeException
{
    /**
     * Extends RuntimeException, so callers creating a BeanClass dynamically need not declare or
     * catch it.
     */
    public BeanClassAlreadyExistsException()
    {
    }
    /**
     *
     * @param message String
     */
    public BeanClassAlreadyExistsException(String message)
    {
        super(message);
    }
    /**
     *
     * @param cause Throwable
     */
    public BeanClassAlreadyExistsException(Throwable cause)
    {
        super(cause);
    }
    /**
     *
     * @param message String
     * @param cause Throwable
     */
    public BeanClassAlreadyExistsException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
