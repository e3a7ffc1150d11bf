/*
 * Records a value that ConvertUtil can render, storing the converted string as the element's text.
 */
package com.sylelix.lang.elements;

import com.sylelix.lang.converters.ConvertUtil;

/**
 * 基本数据类型解析器。<br>
 * 将值先转换成字符串，然后转成文本，加入列表。<br>
 *
 */
public class BasicParser implements Parser {
    public void parse(Element parent, Context ctx) {
        parent.setText(ConvertUtil.convert(parent.getValue()));
        ctx.addValue(parent);
    }
}
