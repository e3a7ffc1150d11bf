/*
 * Turns a throwable into text; top marks the outermost call.
 */
package com.sylelix.lang.exception;

public interface Layout
{
    public String format(Throwable t, boolean top);
}
