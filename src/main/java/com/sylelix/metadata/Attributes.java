package com.sylelix.metadata;

import java.io.Serializable;

/**
 * The attribute objects set on one target of a repository.
 */
public interface Attributes extends Serializable{

    /**
     * Returns the first attribute that is an instance of the given class, or null.
     */
    public Object getAttribute(Class clazz);
}
