package com.sylelix.lang.endec;

/**
 * A decoder to decode an structured document which directed by a document descriptor.
 *
 */
public interface Decoder 
{
    /**
     * Decode the document as a bean object.
     */
    public Object decode() throws EndecException;

}
