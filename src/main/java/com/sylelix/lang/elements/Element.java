/*
 * Defines the element data and the marker texts that parsers store in place of a value's text.
 */
package com.sylelix.lang.elements;

import com.sylelix.lang.reflect.Type;

import java.io.Serializable;

/**
 * 元素，包含一个类型，名称，值，以及其转换后的文本。
 *
 */
public interface Element extends Serializable {
    /*
     * 标记说明
     */
    String MARKER_SEE = "${see follow}";

    String MARKER_NOPROP = "${no property}";

    String MARKER_NULL = "${null}";

    String MARKER_EMPTY = "${empty}";

    /**
     * MARKER_ERROR and MARKER_REF are MessageFormat patterns whose {0} is filled with an exception
     * or a referenced name.
     */
    String MARKER_ERROR = "$[error:{0}]";

    String MARKER_REF = "$[{0}]";

    Type getType();

    void setType(Type t);

    String getName();

    Object getValue();

    String getText();

    void setText(String text);
}
