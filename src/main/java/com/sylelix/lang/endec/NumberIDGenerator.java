package com.sylelix.lang.endec;

/**
 * A generator to create id mark in an object tree.
 * 
 * Each mark looks like a number string, such as #5
 * 
 */
public class NumberIDGenerator implements IDGenerator
{
    private int _counter;
    private String _last;

    /**
     * Constructs a new instance starting from zero.
     */
    public NumberIDGenerator()
    {
        this._counter = 0;
    }

    /**
     * Gets last generated id string.
     */
    public String getLast()
    {
        return this._last;
    }
    
    /**
     * Generates the next unique id mark.
     */
    public String next(Name node)
    {
        this._last = new StringBuffer("#").append(++_counter).toString();
        return this._last;
    }
}
