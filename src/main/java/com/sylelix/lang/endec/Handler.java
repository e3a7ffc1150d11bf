package com.sylelix.lang.endec;

/**
 * Defines a handler for <tt>Encoder</tt>, <tt>Decoder</tt> to serialize/deserialize
 * a value.
 *
 */
public interface Handler
{
    /**
     * Serializes a specific object to string.
     */
    public String serialize(Object value, Name name);
    
    /**
     * Deserializes a specific object from string.
     */
    public Object deserialize(String value, Name name);
}
