/*
 * Expands a map into a key element and a value element per entry, both parsed through
 * ParserFactory.
 */
package com.sylelix.lang.elements;

import java.util.Iterator;
import java.util.Map;

/**
 * Map类Parser。<br>
 * 将Map中包含的对象全部解析，并加上前缀。
 *
 */
public class MapParser implements Parser {
    public void parse(Element parent, Context ctx) {
        parent.setText(Element.MARKER_SEE);
        ctx.addValue(parent);

        String n = parent.getName();
        if (n == null || n.length() <= 0) {
            n = "";
        }

        Iterator it = ((Map) parent.getValue()).entrySet().iterator();
        int i = 0;
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();

            Object k = entry.getKey();
            String kn = n + "(" + i + ").key";

            Element ke = new ElementImpl(null, kn, k);
            Parser kp = ParserFactory.createParser(ke, ctx);
            kp.parse(ke, ctx);

            Object v = entry.getValue();
            // The index advances only here, so key and value share it, e.g. m(0).key and
            // m(0).value. Because the key is parsed first, a value that is the same instance as
            // its key becomes a reference to it.
            String vn = n + "(" + i++ + ").value";

            Element ve = new ElementImpl(null, vn, v);
            Parser ep = ParserFactory.createParser(ve, ctx);
            ep.parse(ve, ctx);
        }
        if (i == 0) {
            parent.setText(Element.MARKER_EMPTY);
        }
    }
}
