package com.sylelix.lang.endec;

import com.sylelix.lang.reflect.Type;

/**
 * A class to receive all names in the specific object.
 * 
 */
public class NameBean implements Name
{
    private String name;
    
    private String localName;
    
    private String namespace;
    
    private boolean attribute;
    
    private boolean writeType;
    
    private Type type;
    
    private Class handler;
    
    private Name element;
    
    private int sequence;

    /**
     * Constructs an instance.
     */
    public NameBean()
    {
        this.sequence = Integer.MAX_VALUE;
    }
    /**
     * Gets sequence number which is used to keep original sequence for sub elements
     * in its parent element but cannot be retrieved in the runtime.
     */
    public int getSequence()
    {
        return this.sequence;
    }
    /**
     * Gets local name.
     */
    public String getLocalName()
    {
        return localName;
    }
    /**
     * Gets full name of slot, which consists of namespace and local name, also 
     * can be index position;
     */
    public String getName()
    {
        return name;
    }
    /**
     * Determine whether the slot should be written as attribute of element.
     */
    public boolean isAttribute()
    {
        return attribute;
    }
    /**
     * Determine whether the type information writed for the slot.
     */
    public boolean isWriteType()
    {
        return writeType;
    }
    /**
     * Gets type information of the slot.
     */
    public Type getType()
    {
        return type;
    }
    /**
     * Gets <tt>Handler</tt> to convert bean string and vice versa.
     */
    public Class getHandler()
    {
        return handler;
    }
    /**
     * Gets a name of element in an array or Collection.
     */
    public Name getElement()
    {
        return element;
    }
    /**
     * Gets namespace.
     */
    public String getNamespace()
    {
        return namespace;
    }
    /**
     * Sets sequence number which is used to keep original sequence for sub elements
     * in its parent element but cannot be retrieved in the runtime.
     */
    public void setSequence(int sequence)
    {
        this.sequence = sequence;
    }
    
    /**
     * Sets flag that whether should write as an attribute of element.
     */
    public void setAttribute(boolean attribute)
    {
        this.attribute = attribute;
    }
    /**
     * Sets name of element in an array or collection, typically it like a wrapper node in
     * encoded document. Is should be null if the parent node is in iterator or collection format.
     */
    public void setElement(Name element)
    {
        this.element = element;
    }
    /**
     * Sets a handler to convert bean.
     */
    public void setHandler(Class handler)
    {
        this.handler = handler;
    }
    /**
     * Sets full name of the node.
     */
    public void setName(String name)
    {
        this.name = name;
    }
    /**
     * Sets local name of the node.
     */
    public void setLocalName(String name)
    {
        this.localName = name;
    }
    /**
     * Sets type information of the slot.
     */
    public void setType(Type type)
    {
        this.type = type;
    }
    /**
     * Sets namespace.
     */
    public void setNamespace(String namespace)
    {
        this.namespace = namespace;
    }
    /**
     * Sets flag that whether should write type attribute in the node.
     */
    public void setWriteType(boolean writeType)
    {
        this.writeType = writeType;
    }

    /**
     * Clones the instance.
     */
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
