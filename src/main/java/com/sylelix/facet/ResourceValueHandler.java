package com.sylelix.facet;

import com.sylelix.io.Resource;
import com.sylelix.io.ResourceEditBean;
import com.sylelix.io.ResourceUtil;
import com.sylelix.lang.EnhancedRuntimeException;

/**
 * Resource 类型的值处理句柄
 */
public class ResourceValueHandler implements ValueHandler {

    /**
     * ResourceValueHandler 构造函数
     */
    public ResourceValueHandler() {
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
     * 将 Resource 对象转换为字符型显示标签
     *
     * @param res - 待转换的 Resource 对象
     *
     * @return 转换后的字符型显示标签
     */
    public String encode(Object res)
    {
        // Anything other than a Resource fails the cast with ClassCastException.
        ResourceEditBean  bean = ResourceUtil.resourceToBean((Resource) res);
        // Empty text when no edit bean is produced.
        if (bean == null) {
            return "";
        }

        return bean.toString();
    }

}
