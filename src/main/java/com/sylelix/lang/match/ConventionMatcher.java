package com.sylelix.lang.match;

import com.sylelix.lang.StringUtil;

import java.util.regex.Pattern;

/**
 * 用于文件名模式匹配
 *  约定:
 *  *   表示0至多个字符(包括所有合法文件字符)
 *  ?   表示一个字符
 *  !   表示不包括
 *
 *  所有内置字符
 *  \   转义字符
 *  |   分隔符
 *  \*  表示*符号
 *  \?  表示?符号
 *  \!  表示!符号
 *  \|  表示|符号
 *  \\  表示\符号
 *
 *  如果*模式中没有!,则默认表示*sd*.doc在文件名中
 */
public class ConventionMatcher implements Matcher
{
    private Pattern[] _patterns;
    private boolean[] _positives;
    private String _patString;
    public ConventionMatcher()
    {
    }
    /**
     *
     * @param pattern String
     */
    public ConventionMatcher(String pattern)
    {
        setPattern(pattern);
    }
    /**
     *
     * @return String
     */
    public String getPattern()
    {
        return _patString;
    }
    public boolean match(String input)
    {
        if (input == null)
        {
            if (_patterns == null)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        if (_patterns == null || _patterns.length == 0)
        {
            return false;
        }
        int len = _patterns.length;
        boolean ret =
                _positives[0] ? _patterns[0].matcher(input).matches() : ! _patterns[0].
                matcher(input).matches();
        if (ret)
        {
            return ret;
        }
        for (int i = 1; i < len; i++)
        {
            ret = ret ||
                  (_positives[i] ? _patterns[i].matcher(input).matches() : !
                   _patterns[i].matcher(input).matches());
            if (ret)
            {
                return ret;
            }
        }
        return ret;
    }
    /**
     *
     * @param pattern String
     */
    public void setPattern(String pattern)
    {
        _patString = pattern;
        if (pattern == null)
        {
            _patterns = null;
            _positives = null;
            return;
        }
        String p = StringUtil.replace(pattern, "\\*", "\0");
        p = StringUtil.replace(p, "\\?", "\u0001");
        p = StringUtil.replace(p, "\\!", "\u0002");
        p = StringUtil.replace(p, "\\|", "\u0003");
        p = StringUtil.replace(p, "\\\\", "\u0004");
        //以上替换应该在正则表达式之间的替换之前处理\\问题
        p = StringUtil.replace(p, "\\", "\\\\");
        //以下为正则表达式符号处理
        p = StringUtil.replace(p, ".", "\\.");
        p = StringUtil.replace(p, "[", "\\[");
        p = StringUtil.replace(p, "]", "\\]");
        p = StringUtil.replace(p, "(", "\\(");
        p = StringUtil.replace(p, ")", "\\)");
        p = StringUtil.replace(p, "{", "\\{");
        p = StringUtil.replace(p, "}", "\\}");
        p = StringUtil.replace(p, "+", "\\+");
        p = StringUtil.replace(p, "-", "\\-");
        p = StringUtil.replace(p, "$", "\\$");
        p = StringUtil.replace(p, "^", "\\^");
        p = StringUtil.replace(p, "=", "\\=");
        //正则表达式符号处理结束
        p = StringUtil.replace(p, "?", ".");
        p = StringUtil.replace(p, "*", ".*");
        String[] segs = StringUtil.split(p, "|");
        int len = segs.length;
        _patterns = new Pattern[len];
        _positives = new boolean[len];
        for (int i = 0; i < len; i++)
        {
            String seg = "";
            if (segs[i].startsWith("!"))
            {
                _positives[i] = false;
                seg = segs[i].substring(1);
            }
            else
            {
                _positives[i] = true;
                seg = segs[i];
            }
            if (len == 1 && seg.indexOf('!') < 0 && seg.indexOf('*') < 0 &&
                seg.indexOf('.') < 0)
            {
                seg = new StringBuffer(".*").append(seg).append(".*").
                        toString();
            }
            seg = StringUtil.replace(seg, "\0", "\\*");
            seg = StringUtil.replace(seg, "\u0001", "\\?");
            seg = StringUtil.replace(seg, "\u0002", "\\!");
            seg = StringUtil.replace(seg, "\u0003", "\\|");
            seg = StringUtil.replace(seg, "\u0004", "\\\\");
            _patterns[i] = Pattern.compile(seg,
                    Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        }
    }
    /**
     * TEST
     * @param args String[]
     */
    public static void main(String[] args)
    {
        ConventionMatcher m = new ConventionMatcher();
        m.setPattern("*sddd*");
        System.out.print(m.match("sdsdsdsdfs\r\ndssad"));
    }
}
