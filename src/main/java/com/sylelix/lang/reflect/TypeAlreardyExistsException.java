package com.sylelix.lang.reflect;

/**
 * 如果动态创建的类型已经存在.
 */
public class TypeAlreardyExistsException extends RuntimeException
{
    /**
     * Extends RuntimeException, so callers creating types dynamically need not declare or catch
     * it.
     */
    public TypeAlreardyExistsException()
    {
    }
    /**
     *
     * @param message String
     */
    public TypeAlreardyExistsException(String message)
    {
        super(message);
    }
    /**
     *
     * @param cause Throwable
     */
    public TypeAlreardyExistsException(Throwable cause)
    {
        super(cause);
    }
    /**
     *
     * @param message String
     * @param cause Throwable
     */
    public TypeAlreardyExistsException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
