/*
 * Lets an object supply its own BeanClass description through introspect().
 */
package com.sylelix.lang.reflect;

/**
 * 表示自描述接口<em></em>
 */
public interface SelfDescribed
{
    public BeanClass introspect();
}
