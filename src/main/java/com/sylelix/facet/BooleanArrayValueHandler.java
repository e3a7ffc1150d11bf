/*
 * Converts between boolean arrays and delimited display text under the ValueHandler contract.
 * decode trims and splits the text, keeps a token only if the array built so far still converts to
 * the target type, and then converts the kept tokens. encode walks every element of the array and
 * joins the converted values with ", ". The constructor flag picks boolean[] or Boolean[] as the
 * target type, and that Class is cached in static fields shared by all instances.
 */
package com.sylelix.facet;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.StringUtil;
import com.sylelix.lang.converters.ConvertUtil;

/**
 * 布尔型数组值处理句柄
 */
public class BooleanArrayValueHandler implements ValueHandler {

    private boolean _primary = true;

    /**
     * BooleanArrayValueHandler 构造函数
     *
     * @param primary - 该数组对象是否为基本类型的数组
     */
    public BooleanArrayValueHandler(boolean primary) {
        _primary = primary;
    }

    /**
     * 将字符型显示标签转换为对象
     *
     * @param text - 待转换的字符型显示标签
     *
     * @return 转换后的对象
     */
    public Object decode(String text) {
        // Null or whitespace-only text returns null before any class lookup happens.
        if ((text == null) || (text.trim().length() == 0)) {
            return null;
        }

        Class compco = null;
        // Picks boolean[] ("[Z") when _primary is true, else Boolean[]; the lookup by JVM
        // descriptor happens once, then the static cache is reused.
        if (_primary) {
            if ((compco = primitiveArrayClass) == null) {
                try {
                    compco = Class.forName("[Z");
                } catch (ClassNotFoundException cne) {
                    throw new NoClassDefFoundError(cne.getMessage());
                }

                primitiveArrayClass = compco;
            }
        } else {
            if ((compco = objectArrayClass) == null) {
                try {
                    compco = Class.forName("[Ljava.lang.Boolean;");
                } catch (ClassNotFoundException cne) {
                    throw new NoClassDefFoundError(cne.getMessage());
                }

                objectArrayClass = compco;
            }
        }

        // The delimiter set holds ASCII and full-width commas and semicolons.
        String[] str = StringUtil.split(text.trim(), ",，;；");
        int len = str.length;

        String[] values = null;
        for (int i=0; i<len; i++) {
            if ((str[i] != null) && (str[i].trim().length() != 0)) {
                // Each non-blank token is appended to a trial array, and the whole trial array is
                // test-converted. The trial replaces values only on success, so a token whose
                // conversion throws is dropped while earlier tokens stay.
                String[] tmpVal = (String[]) ArrayUtil.addElement(values, str[i].trim(),
                                        getStringClass());
                // 只保留能够成功转换的元素
                try {
                    ConvertUtil.convert(tmpVal, compco);
                    values = tmpVal;
                } catch (Throwable th) {
                    continue;
                }
            }
        }

        // Null when every token was blank or rejected, not an empty array.
        if (values == null) {
            return null;
        }

        return ConvertUtil.convert(values, compco);
    }

    /**
     * 将对象转换为字符型显示标签
     *
     * @param bean - 待转换的目标对象
     *
     * @return 转换后的字符型显示标签
     */
    public String encode(Object bean) {
        if (bean == null) {
            return "";
        }

        String text = "";
        int[] lens = ArrayUtil.getLengths(bean);
        int size = ArrayUtil.getSize(lens);

        // i is a flat counter over all elements; getIndexes maps it onto per-dimension indexes
        // using the lengths, and ", " precedes each element except the first.
        for (int i=0; i<size; i++) {
            if (i > 0) {
                text += ", ";
            }

            int[] indexes = ArrayUtil.getIndexes(i, lens);
            Object obj = ArrayUtil.getElement(bean, indexes);

            text += ConvertUtil.convert(obj);
        }

        return text;
    }

    /**
     * Lazy caches shared across instances of this class: decode fills whichever array class it
     * needs, and getStringClass fills stringClass.
     */
    static Class primitiveArrayClass = null;
    static Class objectArrayClass = null;
    static Class stringClass = null;

    /**
     * Supplies String as the component type that ArrayUtil.addElement uses when it grows the token
     * array.
     */
    private static Class getStringClass() {
        if (stringClass == null) {
            try {
                stringClass = Class.forName("java.lang.String");
            } catch (ClassNotFoundException cne) {
                throw new NoClassDefFoundError(cne.getMessage());
            }
        }
        return stringClass;
    }
}
