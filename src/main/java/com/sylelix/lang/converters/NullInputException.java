package com.sylelix.lang.converters;

/**
 * Thrown by a converter given a null value when it has no default for null input.
 */
public class NullInputException extends ConversionException
{
    public NullInputException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
