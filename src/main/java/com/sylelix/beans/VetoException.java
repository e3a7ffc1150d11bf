package com.sylelix.beans;

/**
 * Unchecked carrier of the PropertyVetoException that stopped a vetoable change.
 */
public class VetoException extends RuntimeException
{
    public VetoException(Throwable cause)
    {
        super(cause);
    }
}
