/*
 * Records a value already in the context as a pointer to the first element holding it, e.g.
 * $[user.address].
 */
package com.sylelix.lang.elements;

import java.text.MessageFormat;

/**
 * 引用的解析器。<br>
 * 将引用转换成“$[加上引用名]”，并直接加入列表。<br>
 *
 */
public class ReferenceParser implements Parser {
    public void parse(Element parent, Context ctx) {
        Element ref = ctx.getValue(parent.getValue());
        if (parent.getType() == null)
            parent.setType(ref.getType());

        String s = ref.getName();
        // An unnamed earlier element is shown as this, giving $[this].
        if (s == null || s.length() == 0) {
            s = "this";
        }
        parent.setText(MessageFormat.format(Element.MARKER_REF, new Object[] { s }));
        ctx.addValue(parent);
    }
}
