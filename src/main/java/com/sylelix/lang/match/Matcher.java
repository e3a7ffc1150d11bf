package com.sylelix.lang.match;

/**
 * 字符串匹配器接口.
 */
public interface Matcher
{
    /**
     * 设置当前匹配模式.
     * @param pattern String
     */
    public void setPattern(String pattern);
    /**
     * 获取当前匹配模式.
     * @return String
     */
    public String getPattern();
    /**
     * 判断当输入是否符合匹配模式.
     * @param input String
     * @return boolean true-匹配
     */
    public boolean match(String input);
}
