package com.sylelix.lang.reflect;

/**
 * 读取属性异常<em></em>
 */
public class ReadPropertyException extends ReflectException
{
    /**
     * 构造函数
     */
    public ReadPropertyException()
    {
    }

    /**
     * 构造函数
     * @param message String
     */
    public ReadPropertyException(String message)
    {
        super(message);
    }

    /**
     * 构造函数
     * @param cause Throwable
     */
    public ReadPropertyException(Throwable cause)
    {
        super(cause);
    }

    /**
     * 构造函数
     * @param message String
     * @param cause Throwable
     */
    public ReadPropertyException(String message, Throwable cause)
    {
        // Keeps the underlying failure as cause, so the stack trace from the read is not lost.
        super(message, cause);
    }
}
