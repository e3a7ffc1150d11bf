package com.sylelix.xdo.sql;

import java.util.Properties;

/**
 * 模式匹配器接口。
 */
public interface Pattern
{
    /**
     * 分析并且按照此模式的其它方法所要求把需要的内容写入到输出中，如果没有发现此模式，则跳过。
     * @param input 需要分析的原始数据。
     * @param output 需要填写此模式数据的属性列表。
     */
    public void parse(String input,Properties output);
}
