/*
 * Static precondition checks: each one throws this package's AssertionError, an unchecked Error,
 * when its condition fails. The built-in messages quote the argument name passed as exp. A null
 * array, collection, map or string counts as empty.
 */
package com.sylelix.lang;

import java.util.Collection;
import java.util.Map;

public abstract class Assert {

    /**
     * exp appears in the message only as a label, quoted.
     */
    public static void notNull(Object obj, String exp) {
        if (obj == null)
            throw new AssertionError(new StringBuffer().append("[Assertion failed] - ").append("this argument \"").append(exp).append("\" is required; it cannot be null").toString());
    }

    /**
     * Fails for a null or zero-length array; the elements themselves are not checked, so an array
     * of nulls passes.
     */
    public static void notEmpty(Object array[], String exp) {
        if (array == null || array.length == 0)
            throw new AssertionError(new StringBuffer().append("[Assertion failed] - ").append("this array \"").append(exp).append("\" must not be empty: it must contain at least 1 element").toString());
        else
            return;
    }

    public static void notEmpty(int array[], String exp) {
        if (array == null || array.length == 0)
            throw new AssertionError(new StringBuffer().append("[Assertion failed] - ").append("this array \"").append(exp).append("\" must not be empty: it must contain at least 1 element").toString());
        else
            return;
    }

    public static void notEmpty(Collection collection, String exp) {
        if (collection == null || collection.size() == 0)
            throw new AssertionError(new StringBuffer().append("[Assertion failed] - ").append("this collection \"").append(exp).append("\" must not be empty: it must contain at least 1 element").toString());
        else
            return;
    }

    public static void notEmpty(Map map, String exp) {
        if (map == null || map.size() == 0)
            throw new AssertionError(new StringBuffer().append("[Assertion failed] - ").append("this map \"").append(exp).append("\" must not be empty: it must contain at least 1 entry").toString());
        else
            return;
    }

    /**
     * Only null and "" fail; a string of spaces has length and passes.
     */
    public static void hasLength(String text, String exp) {
        if (text == null || text.length() == 0)
            throw new AssertionError(new StringBuffer().append("[Assertion failed] - ").append("this String argument \"").append(exp).append("\" must have length; it cannot be null or empty").toString());
        else
            return;
    }

    /**
     * The message is used as given, with no "[Assertion failed]" prefix added.
     */
    public static void isTrue(boolean expression, String message) {
        if (!expression)
            throw new AssertionError(message);
        else
            return;
    }

    /**
     * Uses a fixed default message for callers that have no text of their own.
     */
    public static void isTrue(boolean expression) {
        isTrue(expression, "[Assertion failed] - this expression must be true");
    }

    public static void isFalse(boolean expression, String message) {
        if (expression)
            throw new AssertionError(message);
        else
            return;
    }

    public static void isFalse(boolean expression) {
        isFalse(expression, "[Assertion failed] - this expression must be false");
    }
}
