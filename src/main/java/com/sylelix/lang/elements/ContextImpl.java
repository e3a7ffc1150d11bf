/*
 * Stores parsed elements in insertion order in an array regrown on each add, and finds elements by
 * a linear scan.
 */
package com.sylelix.lang.elements;

import com.sylelix.lang.ArrayUtil;

/**
 * 上下文接口的简单实现
 *
 */
public class ContextImpl implements Context {
    private Element[] _all = new Element[0];

    public void addValue(Element element) {
        _all = (Element[]) ArrayUtil.addElement(_all, element, Element.class);
    }

    public Element[] all() {
        return _all;
    }

    public boolean containsValue(Object obj) {
        return getValue(obj) != null;
    }

    public Element getValue(Object obj) {
        int len = _all.length;
        for (int i = 0; i < len; i++) {
            // The match is by identity, not equals, so only the very same instance counts, and the
            // first match wins.
            if (_all[i].getValue() == obj) {
                return _all[i];
            }
        }
        return null;
    }
}
