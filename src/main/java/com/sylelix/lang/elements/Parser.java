package com.sylelix.lang.elements;

/**
 * 解析器。<br>
 * 将所有的对象按照自己的规则解析完成后，加入指定的加入到上下文中。<br>
 * 考虑到循环引用的问题，解析的时候每加入一个新的元素到上下文里，都要调用parse方法。<br>
 *
 */
public interface Parser {
    /**
     * 用于描述不能读取属性的元素的对象
     */
    Object OBJECT_ERROR = new Object();

    /**
     * 解析，将解析后的结果加入到上下文列表中
     *
     * @param ele
     *            元素。
     * @param ctx
     *            上下文环境。
     */
    void parse(Element ele, Context ctx);
}
