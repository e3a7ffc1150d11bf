/*
 * Display-text handler for arbitrary beans that only works one way: decode always throws, while
 * encode turns a non-null bean into its class name, two spaces, then FlatToStringStyle output with
 * an empty prefix wrapped in braces, and a null bean into "".
 */
package com.sylelix.facet;

import com.sylelix.lang.EnhancedRuntimeException;
import com.sylelix.lang.style.FlatToStringStyle;

/**
 * 处理 Bean 类型的值处理句柄
 */
public class BeanValueHandler implements ValueHandler {

    /**
     * BeanValueHandler 构造函数
     */
    public BeanValueHandler() {
    }

    /**
     * 将字符型显示标签转换为对象（该方法不支持调用）
     *
     * @param text - 待转换的字符型显示标签
     *
     * @return 转换后的对象
     */
    public Object decode(String text)
    {
        throw new EnhancedRuntimeException("Not supported method");
    }

    /**
     * 将对象转换为字符型显示标签
     *
     * @param bean - 待转换的目标对象
     *
     * @return 转换后的字符型显示标签
     */
    public String encode(Object bean)
    {
        if (bean == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        sb.append(bean.getClass().getName()).append("  {").append(new FlatToStringStyle().style("", bean)).append("}");

        return sb.toString();
    }
}
