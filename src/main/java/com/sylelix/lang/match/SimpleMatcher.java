/*
 * Matches by plain substring containment: the pattern is stored as given, and match checks whether
 * it occurs anywhere in the input.
 */
package com.sylelix.lang.match;

public class SimpleMatcher implements Matcher
{
    private String _pattern;
    public SimpleMatcher()
    {
    }
    public SimpleMatcher(String pattern)
    {
        _pattern = pattern;
    }
    public boolean match(String input)
    {
        // A null input matches only a null pattern, and an empty pattern matches every non-null
        // input because indexOf("") is 0.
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
        if (_pattern==null)
        {
            return false;
        }
        if (input.indexOf(_pattern)>=0)
        {
            return true;
        }
        return false;
    }
    public String getPattern()
    {
        return _pattern;
    }
    public void setPattern(String pattern)
    {
        this._pattern = pattern;
    }

}
