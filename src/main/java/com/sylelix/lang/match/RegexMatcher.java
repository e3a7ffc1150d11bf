/*
 * Wraps a compiled java.util.regex Pattern behind the Matcher interface: setPattern compiles the
 * text once, getPattern returns its source text, and match tests a whole input against it.
 */
package com.sylelix.lang.match;

import java.util.regex.Pattern;

/**
 * 正则表达式匹配.
 */
public class RegexMatcher implements Matcher
{
    private Pattern _pattern;
    public RegexMatcher()
    {
    }
    /**
     *
     * @param regex String
     */
    public RegexMatcher(String regex)
    {
        setPattern(regex);
    }
    /**
     *
     * @return String
     */
    public String getPattern()
    {
        if (_pattern == null)
        {
            return null;
        }
        return _pattern.pattern();
    }
    /**
     *
     * @param pattern String
     */
    public void setPattern(String pattern)
    {
        if (pattern == null)
        {
            _pattern = null;
            return;
        }
        _pattern = Pattern.compile(pattern);
    }
    /**
     *
     * @param input String
     * @return boolean
     */
    public boolean match(String input)
    {
        // A null input matches only when no pattern is set, and a null pattern rejects every
        // non-null input.
        if (input == null)
        {
            if (_pattern == null)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        if (_pattern == null)
        {
            return false;
        }
        // matches() requires the whole input to fit, so pattern "ab" fails on input "cab".
        return _pattern.matcher(input).matches();
    }
}
