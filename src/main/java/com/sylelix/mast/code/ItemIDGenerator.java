/*
 * Builds IDs from the catalog id, a dot and a counter that starts at the constructor's value.
 */
package com.sylelix.mast.code;

/**
 * ClassName: ItemIDGenerator
 */

public class ItemIDGenerator implements IDGenerator {

    private String _catalogid;
    private int    _value;

    public ItemIDGenerator(String catalogid,int value) {
        _value = value;
        _catalogid = catalogid;
    }

    public String next() {
        // Post-increment: given value 5 and catalog c, the first call returns c.5 and the next
        // c.6.
        return new StringBuffer(String.valueOf(_catalogid))
                .append(".")
                .append(_value ++).toString();
    }

}
