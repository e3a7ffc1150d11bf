package com.sylelix.facet;

/**
 * 动态类型数据处理句柄
 */
public interface ValueHandler {

    /**
     * 将字符型显示标签转换为对象
     *
     * @param text - 待转换的字符型显示标签
     *
     * @return 转换后的对象
     */
    Object decode(String text);

    /**
     * 将对象转换为字符型显示标签
     *
     * @param bean - 待转换的目标对象
     *
     * @return 转换后的字符型显示标签
     */
    String encode(Object bean);
}
