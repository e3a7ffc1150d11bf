package com.sylelix.lang.endec;

import com.sylelix.lang.reflect.Type;

import java.io.Serializable;

/**
 * During the encoding and decoding, all names of slot in a bean object are contained in 
 * this descriptor.
 * 
 */
public interface Name extends Serializable, Cloneable
{
    /**
     * A list of keywords in document.
     */
    public final static String[] KEYWORDS = {"null", "class", "id", "idref"};
    
    /**
     * Gets full name of slot, which consists of namespace and local name, also 
     * can be index position;
     */
    public String getName();
    
    /**
     * Gets local name.
     */
    public String getLocalName();
    
    /**
     * Gets namespace.
     */
    public String getNamespace();

    /**
     * Determine whether the slot should be written as attribute of element.
     */
    public boolean isAttribute();
    
    /**
     * Determine whether the type information writed for the slot.
     */
    public boolean isWriteType();

    /**
     * Gets sequence number which is used to keep original sequence for sub elements
     * in its parent element but cannot be retrieved in the runtime.
     */
    public int getSequence();
    
    /**
     * Gets type information of the slot.
     */
    public Type getType();
    
    /**
     * Gets <tt>Handler</tt> to convert bean string and vice versa.
     */
    public Class getHandler();
    
    /**
     * Gets a name of element in an array or Collection.
     */
    public Name getElement();
}
