package com.sylelix.lang.reflect;

import java.io.Serializable;
import java.util.Iterator;

/**
 * 表示Bean类.
 */
public interface BeanClass extends Serializable
{
    /**
     * 返回Bean对象类型,参考{@link Type}.
     * @return Type
     */
    public Type type();
    /**
     * 返回Bean属性数量.
     * @return int
     */
    public int count();
    /**
     * 返回所有属性的迭代器,元素类型为{@link Property}.
     * @return Iterator
     */
    public Iterator all();
    /**
     * 返回所有可读属性,元素类型为{@link Property}.
     * @return Property[]
     */
    public Property[] readable();
    /**
     * 返回所有可写属性,元素类型为{@link Property}.
     * @return Property[]
     */
    public Property[] writable();
    /**
     * 返回指定属性.
     * @param name String
     * @return Property
     */
    public Property get(String name);
    /**
     * 創建所代表的Bean類型的實例<em></em>
     * @return Object
     * @throws InitializationException
     * @throws IllegalAccessException
     */
    public Object newInstance()
            throws InitializationException, IllegalAccessException;
}
