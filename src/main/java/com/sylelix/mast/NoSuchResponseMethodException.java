/*
 * Signals that the responser chosen for a request has no public method of the requested name
 * taking a single Context; Scheduler throws it with that method name as the message.
 */
package com.sylelix.mast;

/**
 * 无对应的响应方法可供使用
 */
public class NoSuchResponseMethodException extends MastException
{

    public NoSuchResponseMethodException()
    {
        super();
    }

    /**
     * @param message
     * @param cause
     */
    public NoSuchResponseMethodException(String message, Throwable cause)
    {
        super(message,cause);
    }

    /**
     * @param message
     */
    public NoSuchResponseMethodException(String message)
    {
        super(message);
    }

    /**
     * @param cause
     */
    public NoSuchResponseMethodException(Throwable cause)
    {
        super(cause);
    }

}
