/*
 * Returns a new GenericLayout on every call, the default layout.
 */
package com.sylelix.lang.exception;

public class LayoutFactory
{
    public static Layout createLayout()
    {
        return new GenericLayout();
    }
}
