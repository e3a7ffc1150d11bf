/*
 * Signals that no ResponserMapping matches the alias given in the request; Scheduler throws it
 * with that alias, possibly null, as the message.
 */
package com.sylelix.mast;

/**
 * 无对应的Responser可供使用
 */
public class NoSuchResponserException extends MastException
{

    public NoSuchResponserException()
    {
        super();
    }

    /**
     * @param message
     * @param cause
     */
    public NoSuchResponserException(String message, Throwable cause)
    {
        super(message,cause);
    }

    /**
     * @param message
     */
    public NoSuchResponserException(String message)
    {
        super(message);
    }

    /**
     * @param cause
     */
    public NoSuchResponserException(Throwable cause)
    {
        super(cause);
    }

}
