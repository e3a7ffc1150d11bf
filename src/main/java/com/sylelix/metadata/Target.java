/*
 * Serializable pair of a class name and the element of that class it points at.
 */
package com.sylelix.metadata;

import java.io.Serializable;

public interface Target extends Serializable{

    public String getClassName();

    public Object getTarget();
}
