package com.sylelix.lang.elements;

/**
 * 上下文接口
 *
 */
public interface Context {
    /**
     * 加入对象
     *
     * @param element
     *            元素。
     */
    void addValue(Element element);

    /**
     * 是否包含对象
     *
     * @param obj
     *            对象。
     *
     * @return true 包含；false不包含。
     */
    boolean containsValue(Object obj);

    /**
     * 得到对象
     *
     * @param obj
     *            对象。
     *
     * @return 元素。
     */
    Element getValue(Object obj);

    /**
     * 得到所有元素
     *
     * @return 所有元素的数组。
     */
    Element[] all();
}
