/*
 * Expands an array into one element per cell, after recording the array itself with the see
 * marker; each cell is named by appending its indexes to the parent name and is parsed through
 * ParserFactory.
 */
package com.sylelix.lang.elements;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.reflect.Type;

/**
 * 数组解析器。<br>
 * 将数组的内容全部解析，按数组中的位置作为名称的一部分，例如二位数组的第二例，第三行名称为[2][3]。<br>
 *
 */
public class ArrayParser implements Parser {
    public void parse(Element parent, Context ctx) {
        parent.setText(Element.MARKER_SEE);
        ctx.addValue(parent);

        String n = parent.getName();
        if (n == null || n.length() <= 0) {
            n = "";
        }

        int[] lens = ArrayUtil.getLengths(parent.getValue());
        int size = ArrayUtil.getSize(lens);
        for (int i = 0; i < size; i++) {
            int[] idxs = ArrayUtil.getIndexes(i, lens);
            Object o = ArrayUtil.getElement(parent.getValue(), idxs);
            String n2 = n + ArrayUtil.indexesToString(idxs);

            // A declared element type survives only when it is primitive or matches the cell's
            // runtime class; otherwise it is cleared so the factory derives the type from the
            // value.
            Type t = (parent.getType() == null ? null : parent.getType().getElement());
            if (t != null && o != null && !t.isPrimitive() && !o.getClass().getName().equals(t.getQulifiedName())) {
                t = null;
            }

            Element e = new ElementImpl(t, n2, o);
            ParserFactory.createParser(e, ctx).parse(e, ctx);
        }
        if (size == 0) {
            parent.setText(Element.MARKER_EMPTY);
        }
    }
}
