package com.sylelix.lang.endec;

/**
 * Defines full name resolver.
 * 
 */
public interface NameDelegate
{
    /**
     * Gets all name of fields in a bean object.
     */
    public Name[] getName(Object bean) throws NameException;
    
    /**
     * Gets the name of the specific element in the parent object.
     */
    public Name getElementName(Name parentName, Object parent) throws NameException;
}
