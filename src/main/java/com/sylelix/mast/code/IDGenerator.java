package com.sylelix.mast.code;

/**
 * ClassName: IDGenerator
 */

public interface IDGenerator {
    /**
     * return a unique string
     */
    public String next();
}
