/*
 * Repository whose attributes are set in code rather than loaded from a file. Every setter checks
 * its key and then stores through putAttributes under the matching TARGET_* category.
 */
package com.sylelix.metadata;

import com.sylelix.lang.Assert;

// 运行时设置属性的元数据仓库。
public class RuntimeRepository extends AbstractRepository{
    private String _className;

    public RuntimeRepository(String className){
        // hasLength rejects a null or empty class name, so getTarget never returns either.
        Assert.hasLength(className, "className");
        _className = className;
    }

    public String getTarget(){
        return _className;
    }

    // 设置类的属性。
    public void setClassAttributes(Attributes attrs){
        // Class attributes are keyed by this repository's own class name.
        putAttributes(TARGET_CLASS, getTarget(), attrs);
    }

    // 设置指定构造器的属性。
    public void setConstructorAttributes(Constructor constructor, Attributes attrs){
        Assert.notNull(constructor, "constructor");
        // The Constructor object is used as the key, so lookups depend on its equals and hashCode.
        putAttributes(TARGET_CONSTRUCTOR, constructor, attrs);
    }

    // 设置指定构造器参数的属性。
    public void setConstructorParameterAttributes(
    ConstructorParameter param, Attributes attrs){
        Assert.notNull(param, "param");
        // Keys rely on the equals and hashCode of ConstructorParameter, which combine constructor
        // and index.
        putAttributes(TARGET_CONSTRUCTOR_PARAMETER, param, attrs);
    }

    // 设置指定方法的属性。
    public void setMethodAttributes(Method method, Attributes attrs){
        Assert.notNull(method, "method");
        // Method keys compare by name and argument array.
        putAttributes(TARGET_METHOD, method, attrs);
    }

    // 设置指定方法参数的属性。
    public void setMethodParameterAttributes(MethodParameter param, Attributes attrs){
        Assert.notNull(param, "param");
        putAttributes(TARGET_METHOD_PARAMETER, param, attrs);
    }

    // 设置指定字段的属性。
    public void setFieldAttributes(String field, Attributes attrs){
        Assert.notNull(field, "field");
        putAttributes(TARGET_FIELD, field, attrs);
    }

    // 设置指定属性的属性。
    public void getPropertyAttributes(String propertyName, Attributes attrs){
        // Although its name starts with get, this method stores the property's attributes under
        // TARGET_PROPERTY like the other setters.
        Assert.notNull(propertyName, "propertyName");
        putAttributes(TARGET_PROPERTY, propertyName, attrs);
    }
}
