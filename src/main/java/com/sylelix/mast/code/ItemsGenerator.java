/*
 * Declares one method that returns the produced items as an array.
 */
package com.sylelix.mast.code;

/**
 * ClassName: ItemsGenerator
 */

public interface ItemsGenerator {
    public Item[] toItems();
}
