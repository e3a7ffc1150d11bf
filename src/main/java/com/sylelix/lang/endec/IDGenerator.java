package com.sylelix.lang.endec;

/**
 * This interface defines generator to create a identifier in a serialized object tree.
 * 
 */
public interface IDGenerator
{
    /**
     * Gets last generated id string.
     */
    public String getLast();

    /**
     * Generates the next unique id mark.
     */
    public String next(Name name);
}
