/*
 * Records a null value with the null marker as its text and no children.
 */
package com.sylelix.lang.elements;

/**
 * 空引用的解析器。<br>
 * 将null转换成${null}，并直接加入列表。<br>
 *
 */
public class NullReferenceParser implements Parser {
    public void parse(Element parent, Context ctx) {
        parent.setText(Element.MARKER_NULL);
        ctx.addValue(parent);
    }
}
