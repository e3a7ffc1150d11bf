/*
 * Expands a collection into elements named by the parent name plus a running index in parentheses,
 * e.g. list(0), list(1); each is parsed through ParserFactory with its type derived from the
 * value.
 */
package com.sylelix.lang.elements;

import java.util.Collection;
import java.util.Iterator;

/**
 * 集合类Parser。<br>
 * 将集合中包含的对象全部解析，并加上名称。
 *
 */
public class CollectionParser implements Parser {
    public void parse(Element parent, Context ctx) {
        parent.setText(Element.MARKER_SEE);
        ctx.addValue(parent);

        String n = parent.getName();
        if (n == null || n.length() <= 0) {
            n = "";
        }

        Iterator it = ((Collection) parent.getValue()).iterator();
        int i = 0;
        while (it.hasNext()) {
            Object o = it.next();
            String n2 = n + "(" + i++ + ")";

            Element e = new ElementImpl(null, n2, o);
            Parser p = ParserFactory.createParser(e, ctx);
            p.parse(e, ctx);
        }
        // With no items, the see marker is replaced with the empty marker.
        if (i == 0) {
            parent.setText(Element.MARKER_EMPTY);
        }
    }
}
