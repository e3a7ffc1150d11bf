/*
 * Converts between integer arrays and delimited display text for ValueHandler. decode trims and
 * splits the text, drops tokens that make the accumulated array fail to convert, and converts the
 * rest to int[] or Integer[], as chosen by the constructor flag. encode visits every element of an
 * array and joins the converted values with ", ". The array Class objects are resolved lazily into
 * static fields shared by all instances.
 */
package com.sylelix.facet;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.StringUtil;
import com.sylelix.lang.converters.ConvertUtil;

/**
 * 整型数组值处理句柄
 */
public class IntegerArrayValueHandler implements ValueHandler {

    private boolean _primary = true;

    /**
     * IntegerArrayValueHandler 构造函数
     *
     * @param primary - 该数组对象是否为基本类型的数组
     */
    public IntegerArrayValueHandler(boolean primary) {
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
        // Null or whitespace-only text yields null immediately.
        if ((text == null) || (text.trim().length() == 0)) {
            return null;
        }

        Class compco = null;

        // int[] ("[I") for primitive mode, Integer[] otherwise; resolved once by descriptor and
        // cached.
        if (_primary) {
            if ((compco = primitiveArrayClass) == null) {
                try {
                    compco = Class.forName("[I");
                } catch (ClassNotFoundException cne) {
                    throw new NoClassDefFoundError(cne.getMessage());
                }

                primitiveArrayClass = compco;
            }
        } else {
            if ((compco = objectArrayClass) == null) {
                try {
                    compco = Class.forName("[Ljava.lang.Integer;");
                } catch (ClassNotFoundException cne) {
                    throw new NoClassDefFoundError(cne.getMessage());
                }

                objectArrayClass = compco;
            }
        }

        String[] str = StringUtil.split(text.trim(), ",，;；");
        int len = str.length;

        String[] values = null;
        for (int i=0; i<len; i++) {
            if ((str[i] != null) && (str[i].trim().length() != 0)) {
                // Trial-append then test-convert. For "1; x; 3", suppose converting ["1","x"]
                // throws: values stays ["1"], then "3" is accepted as ["1","3"], and the result
                // holds 1 and 3.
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

        // No surviving token gives null, not an empty array.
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

        // A flat index i is mapped to per-dimension indexes from getLengths, so nested arrays are
        // flattened into one comma-separated line.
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
     * Static caches shared by every IntegerArrayValueHandler, filled on first use by decode and
     * getStringClass.
     */
    static Class primitiveArrayClass = null;
    static Class objectArrayClass = null;
    static Class stringClass = null;

    /**
     * Component type that ArrayUtil.addElement uses for the growing token array.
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
