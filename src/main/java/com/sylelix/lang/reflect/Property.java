package com.sylelix.lang.reflect;

import java.io.Serializable;

/**
 * Bean属性抽象<em></em>
 */
public interface Property extends Serializable
{
    /**
     * 获取属性名<em></em>
     * @return String
     */
    public String getName();

    /**
     * 获取属性所在类名<em></em>
     * @return String
     */
    public String getOwnerClassName();

    /**
     * 获取属性类型<em></em>
     * @return Type
     */
    public Type getType();

    /**
     * 是否可以读取<em></em>
     * @return boolean
     */
    public boolean isReadable();

    /**
     * 是否可以写入<em></em>
     * @return boolean
     */
    public boolean isWritable();

    /**
     * 读取属性
     * @param bean Object
     * @return Object
     * @throws UnreadablePropertyException
     * @throws ReadPropertyException
     */
    public Object read(Object bean)
            throws UnreadablePropertyException, ReadPropertyException;

    /**
     * 写入属性
     * @param bean Object
     * @param value Object
     * @throws UnwritablePropertyException
     * @throws WritePropertyException
     */
    public void write(Object bean, Object value)
            throws UnwritablePropertyException, WritePropertyException;
}
