package com.sylelix.lang.reflect;

/**
 * Bean introspection exception.
 */
public class BeanIntrospectionException extends ReflectException
{
    public BeanIntrospectionException()
    {
    }
    /**
     *
     * @param message String
     */
    public BeanIntrospectionException(String message)
    {
        super(message);
    }
    /**
     *
     * @param cause Throwable
     */
    public BeanIntrospectionException(Throwable cause)
    {
        super(cause);
    }
    /**
     *
     * @param message String
     * @param cause Throwable
     */
    public BeanIntrospectionException(String message, Throwable cause)
    {
        // GenericBeanClass uses this form, with the class name as message and the introspection
        // failure as cause.
        super(message, cause);
    }
}
