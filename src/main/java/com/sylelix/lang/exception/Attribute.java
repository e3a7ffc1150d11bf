/*
 * A named, serializable value attached to an error context.
 */
package com.sylelix.lang.exception;

import java.io.Serializable;

public interface Attribute extends Serializable, Cloneable
{
    /** 返回属性名称*/
    public String getName();
    /** 返回属性值*/
    public Serializable getValue();
}
