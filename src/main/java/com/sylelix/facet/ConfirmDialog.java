package com.sylelix.facet;

/**
 * 对话框简单接口 <p>
 * 在需要确认提示的地方显示该对话框，并由用户选择是确认还是取消
 */
public interface ConfirmDialog {

    /**
     * 打开该对话框
     *
     * @param title - 对话框的标题
     * @param message - 对话框显示内容
     *
     * @return 是否确认 - true 代表确认；false 代表不确认
     */
    boolean open(String title, String message);

}
