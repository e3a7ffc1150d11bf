/*
 * Expands an Iterator into elements named by the parent name plus a running index in parentheses,
 * e.g. it(0), each parsed through ParserFactory.
 */
package com.sylelix.lang.elements;

import java.util.Iterator;

/**
 * 迭代器解析器。<br>
 * 将集合中包含的对象全部解析，并加上名称。
 *
 */
public class IteratorParser implements Parser {
    public void parse(Element parent, Context ctx) {
        parent.setText(Element.MARKER_SEE);
        ctx.addValue(parent);

        String n = parent.getName();
        if (n == null || n.length() <= 0) {
            n = "";
        }

        Iterator it = (Iterator) parent.getValue();
        int i = 0;
        // The iterator is exhausted by this loop; if it yielded nothing, the parent gets the empty
        // marker.
        while (it.hasNext()) {
            Object o = it.next();
            String n2 = n + "(" + i++ + ")";

            Element e = new ElementImpl(null, n2, o);
            Parser p = ParserFactory.createParser(e, ctx);
            p.parse(e, ctx);
        }
        if (i == 0) {
            parent.setText(Element.MARKER_EMPTY);
        }
    }
}
