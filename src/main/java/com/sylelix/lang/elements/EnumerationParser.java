/*
 * Expands an Enumeration into elements named by the parent name plus a running index in
 * parentheses, each parsed through ParserFactory.
 */
package com.sylelix.lang.elements;

import java.util.Enumeration;

/**
 * 枚举值类Parser。<br>
 * 将枚举值中包含的对象全部解析，并加上名称。
 *
 */
public class EnumerationParser implements Parser {
    public void parse(Element parent, Context ctx) {
        parent.setText(Element.MARKER_SEE);
        ctx.addValue(parent);

        String n = parent.getName();
        if (n == null || n.length() <= 0) {
            n = "";
        }

        Enumeration enm = (Enumeration) parent.getValue();
        int i = 0;
        // The enumeration is consumed here, so it has no elements left afterwards; if it had none
        // at all, the parent gets the empty marker.
        while (enm.hasMoreElements()) {
            Object o = enm.nextElement();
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
