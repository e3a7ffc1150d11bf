package com.sylelix.facet;

/**
 * UI 界面实体 Bean 数据绑定接口
 */
public interface Binding {

    /**
     * 设置绑定到 UI 对象上的 Bean 对象实例
     *
     * @param bean - 待绑定的 Bean 对象实例
     */
	void setBean(Object bean);

    /**
     * 将 UI 所绑定的 Bean 对象属性设置到 UI 显示界面上
     */
	void bind();

    /**
     * 将 UI 所绑定的 Bean 对象属性设置内容从界面取出，更新原 Bean 对象
     */
	void unbind();

}
