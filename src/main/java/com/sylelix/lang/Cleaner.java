/*
 * Null-tolerant helpers that empty a collection or map in place; passing null does nothing.
 */
package com.sylelix.lang;

import java.util.Collection;
import java.util.Map;

public class Cleaner {

    public static void clean(Collection coll) {
        if (coll == null) return;

        coll.clear();
    }

    public static void clean(Map map) {
        if (map == null) return;

        map.clear();
    }
}
