package com.sylelix.lang.exception;

import java.io.Serializable;

/**
 * Diagnostic data carried by a ThrowableExtension. GenericLayout prints the occur time, the error
 * code, and the attributes, and treats a null or empty attribute array as having no attributes.
 */
public interface Context extends Serializable, Cloneable
{
    /** 返回错误发生时间*/
    public long getOccurTime();
    /** 返回错误代码*/
    public String getErrorCode();
    /** 设置错误代码*/
    public void setErrorCode(String errorCode);

    /** 返回附加属性集合*/
    public Attribute[] getAttributes();
    /** 添加一个boolean类型的attribute, 属性名不能为null或空*/
    public void add(String name, boolean value);
    /** 添加一个char类型的attribute, 属性名不能为null或空*/
    public void add(String name, char value);
    /** 添加一个byte类型的attribute, 属性名不能为null或空*/
    public void add(String name, byte value);
    /** 添加一个short类型的attribute, 属性名不能为null或空*/
    public void add(String name, short value);
    /** 添加一个int类型的attribute, 属性名不能为null或空*/
    public void add(String name, int value);
    /** 添加一个long类型的attribute, 属性名不能为null或空*/
    public void add(String name, long value);
    /** 添加一个float类型的attribute, 属性名不能为null或空*/
    public void add(String name, float value);
    /** 添加一个double类型的attribute, 属性名不能为null或空*/
    public void add(String name, double value);
    /** 添加一个可序列化类型的attribute, 属性名不能为null或空*/
    public void add(String name, Serializable value);
}
