/*
 * Read access to the metadata of one class, keyed by that class's name. Attributes can be read for
 * the class itself and for its constructors, constructor parameters, methods, method parameters,
 * fields and properties. Each kind has a getter for all its entries as a Map and a getter for a
 * single element as Attributes. clear empties the repository.
 */
package com.sylelix.metadata;

import java.io.Serializable;
import java.util.Map;

/** <p>
 * 元数据仓库。
 * </p>
 */
public interface Repository extends Serializable{
    /**
     * These names label each kind of element; RuntimeRepository passes them as the category key to
     * putAttributes.
     */
    public static final String TARGET_CLASS = "class";
    public static final String TARGET_CONSTRUCTOR = "constructor";
    public static final String TARGET_CONSTRUCTOR_PARAMETER = "constructor-parameter";
    public static final String TARGET_METHOD = "method";
    public static final String TARGET_METHOD_PARAMETER = "method-parameter";
    public static final String TARGET_FIELD = "field";
    public static final String TARGET_PROPERTY = "property";

    // 得到所属对象的类名。
    public String getTarget();

    // 得到类的属性。
    public Attributes getClassAttributes();

    // 得到所有构造器的属性。
    public Map getConstructorAttributes();

    // 得到指定构造器的属性。
    public Attributes getConstructorAttributes(Constructor constructor);

    // 得到所有构造器参数的属性。
    public Map getConstructorParameterAttributes();

    // 得到指定构造器参数的属性。
    public Attributes getConstructorParameterAttributes(ConstructorParameter param);

    // 得到所有方法的属性。
    public Map getMethodAttributes();

    // 得到指定方法的属性。
    public Attributes getMethodAttributes(Method method);

    // 得到所有方法参数的属性。
    public Map getMethodParameterAttributes();

    // 得到指定方法参数的属性。
    public Attributes getMethodParameterAttributes(MethodParameter param);

    // 得到所有字段的属性。
    public Map getFieldAttributes();

    // 得到指定字段的属性。
    public Attributes getFieldAttributes(String field);

    // 得到所有属性的属性。
    public Map getPropertyAttributes();

    // 得到指定属性的属性。
    public Attributes getPropertyAttributes(String propertyName);

    // 清空仓库元素。
    public void clear();
}
