/*
 * Contract for types that can produce their own Options set.
 */
package com.sylelix.lang;

public interface OptionsGenerator
{

    public abstract Options toOptions();
}
