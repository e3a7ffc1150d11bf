/*
 * Marks a field as single-choice by setting APPENDIX_RADIO to "true" when the text pairs
 * 0/false/A/a and 1/true/B/b, in either order, each followed by 是, 表示 or 代表. Empty input or null
 * output does nothing.
 */
package com.sylelix.xdo.sql;

import java.util.Properties;

/**
 * 单选项字段的模式匹配器。
 */
public class RadioPattern implements Pattern
{
    /**
     * 分析并且按照此模式的其它方法所要求把需要的内容写入到输出中，如果没有发现此模式，则跳过。
     * @param input 需要分析的原始数据。
     * @param output 需要填写此模式数据的属性列表。
     */
    public void parse(String input,Properties output) 
    {
        if( input == null || input.length() == 0 || output == null )
            return;
        
        //如果原始数据符合下列模板，则设置单选标记
        if( input.matches(".*(0|false|A|a).*(是|表示|代表).*(1|true|B|b).*(是|表示|代表).*") ||
            input.matches(".*(1|true|B|b).*(是|表示|代表).*(0|false|A|a).*(是|表示|代表).*") )
            output.setProperty(SQLEntityProperty.APPENDIX_RADIO, "true");
    }

    /**
     * Manual check: the sample sentence gives 0 and 1 meanings with 表示, so it matches the first
     * template and prints the flag.
     */
    public static void main(String[] args) 
    {
        Properties p = new Properties();
        RadioPattern rp = new RadioPattern();
        rp.parse("0表示不是现记录，1表示是现记录,每位教职工最多只能有一条现记录为1的记录",p);
        System.out.println(p);
    }
}
