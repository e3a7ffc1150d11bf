package com.sylelix.lang.endec;

/**
 * Encode a bean object to a structured document which directed by a document descriptor.
 *
 */
public interface Encoder
{
    /**
     * Encode the specific object into a document
     */
    public void encode(Object bean) throws EndecException;
}
