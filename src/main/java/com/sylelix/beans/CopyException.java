package com.sylelix.beans;

/**
 * Thrown when the properties of a bean cannot be copied to another.
 */
public class CopyException extends RuntimeException
{
    public CopyException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
