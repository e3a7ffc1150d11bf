/*
 * Thrown by Schedule.addResponserMapping when a mapping with the same alias is already present,
 * with the duplicate alias as its message; like the other exceptions here, it only forwards its
 * constructor arguments to MastException.
 */
package com.sylelix.mast;

/**
 * ResponserMapping 别名已经存在
 */
public class ResponserMappingAlreadyExistsException extends MastException
{

    public ResponserMappingAlreadyExistsException()
    {
        super();
    }

    /**
     * @param message
     * @param cause
     */
    public ResponserMappingAlreadyExistsException(String message, Throwable cause)
    {
        super(message,cause);
    }

    /**
     * @param message
     */
    public ResponserMappingAlreadyExistsException(String message)
    {
        super(message);
    }

    /**
     * @param cause
     */
    public ResponserMappingAlreadyExistsException(Throwable cause)
    {
        super(cause);
    }

}
