/*
 * Pairs a bean property name with the variable name that exposes it.
 */
package com.sylelix.lang.eval.vars;

public interface NameMapping
{
    public String propertyName();
    public String variableName();
}
