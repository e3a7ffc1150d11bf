/*
 * Holds an element's type, name and value as given at construction. Type and text can be replaced
 * later, and the text stays null until setText is called.
 */
package com.sylelix.lang.elements;

import com.sylelix.lang.reflect.Type;

/**
 * 元素的简单实现。
 *
 */
public class ElementImpl implements Element {
    private Type _type;

    private String _name;

    private Object _value;

    private String _text;

    public ElementImpl(Type type, String name, Object value) {
        _type = type;
        _name = name;
        _value = value;
    }

    public Type getType() {
        return _type;
    }

    public void setType(Type t) {
        _type = t;
    }

    public String getName() {
        return _name;
    }

    public Object getValue() {
        return _value;
    }

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        _text = text;
    }
}
