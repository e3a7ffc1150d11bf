/*
 * Maps an error code to a message text for a locale.
 */
package com.sylelix.lang.exception;

import java.util.Locale;

public interface Interpreter
{
    public String interpret(String errorCode, Locale locale);
}
