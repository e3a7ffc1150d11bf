/*
 * Wraps the object as a root element, parses it in a fresh context and returns all recorded
 * elements.
 */
package com.sylelix.lang.elements;

/**
 * 辅助类。
 *
 */
public class Helper {
    /**
     * 解析对象为名值列表。
     *
     * @param name
     *            对象名称。
     * @param obj
     *            对象。
     *
     * @return 名值列表。
     */
    public static Element[] parse(final String name, final Object obj) {
        String n = name;
        // A null name becomes empty, so first-level children carry no prefix.
        if (n == null) {
            n = "";
        }

        Element e = new ElementImpl(null, n, obj);
        Context ctx = new ContextImpl();
        Parser p = ParserFactory.createParser(e, ctx);
        p.parse(e, ctx);

        return ctx.all();
    }
}
