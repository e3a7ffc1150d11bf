package com.sylelix.facet;

import com.sylelix.lang.LocalizedText;
import com.sylelix.lang.OptionsGenerator;
import com.sylelix.lang.Scale;

import java.awt.Color;
import java.io.Serializable;

/**
 * 软件 UI 界面各种控件的信息
 */
public class ControlInfo implements Serializable {

    /**
     * Values expected in the control property; setControl stores any string without checking it
     * against them.
     */
    public static final String CTRL_LABEL = "label";
    public static final String CTRL_TEXT = "text";
    public static final String CTRL_MULTITEXT = "multi-text";
    public static final String CTRL_PASSWORD = "password";
    public static final String CTRL_BUTTON = "button";
    public static final String CTRL_CHECK = "check";
    public static final String CTRL_RADIO = "radio";
    public static final String CTRL_COMBO = "combo";
    public static final String CTRL_SLIDER = "slider";
    public static final String CTRL_SCALE = "scale";
    public static final String CTRL_LIST = "list";
    public static final String CTRL_TABLE = "table";
    public static final String CTRL_RESOURCE = "resource";
    public static final String CTRL_DYNA = "dyna";

    /** 控件名称 */
    private LocalizedText title = null;

    /** 控件提示信息 */
    private LocalizedText tooltip = null;

    /** 表示本控件是何种类型的控件 */
    private String control = null;

    /** 本控件是否需要前端进行展示 */
    private boolean display = true;

    /** 本控件是否可编辑 */
    private boolean editable = true;

    /** 本字段是否是记录摘要字段 */
    private boolean summary = false;

    /** 控件展示位置的索引 */
    private int index = Integer.MIN_VALUE;

    /** 摘要字段的显示位置编号 */
    private int summaryIndex = Integer.MIN_VALUE;

    /** 标示本字段是否为保密字段 */
    private boolean signed = false;

    /** 表示本控件为 radio, check 等控件时候的 Options 生成接口 */
    private OptionsGenerator optionsGenerator = null;

    /** 表示本控件是 scale 控件时候的刻度推算接口 */
    private Scale scale = null;

    /** 表示本字段值显示时候的前景色配置 */
    private Color foreground = null;

    /** 表示本字段值显示时候的背景色配置 */
    private Color background = null;

    /** 表示本字段是否显示按钮 */
    private boolean hasButton = false;

    /** 表示本字段的显示按钮的标题 */
    private LocalizedText buttonTitle = null;

    /** 表示本字段的显示按钮的提示 */
    private LocalizedText buttonTooltip = null;

    /** 表示该控件的动类型数据的处理句柄 */
    private ValueHandler handler = null;

    /**
     * ControlInfo 构造函数
     */
    public ControlInfo() {
    }

    /**
     * 获得该控件的动类型数据的处理句柄
     *
     * @return 动态类型数据的处理句柄（ValueHandler）
     */
    public ValueHandler getHandler() {
        // May be null. Serializing a ControlInfo also writes this handler, so a non-null handler
        // must be Serializable or writeObject throws NotSerializableException; the same holds for
        // the options generator and scale.
        return handler;
    }

    /**
     * 设置该控件的动类型数据的处理句柄
     *
     * @param handler - 要处理的处理句柄
     */
    public void setHandler(ValueHandler handler) {
        this.handler = handler;
    }

    /**
     * 获得控件的显示名称
     *
     * @return 国际化文本对象
     */
    public LocalizedText getTitle() {
        // Never returns null: a missing title is replaced by an empty LocalizedText that is kept,
        // so changes made to the returned object persist.
        if (title == null) {
            title = new LocalizedText();
        }

        return title;
    }

    /**
     * 设置控件的显示名称
     *
     * @param delTitle - 国际化文本对象
     */
    public void setTitle(LocalizedText delTitle) {
        // Null is accepted; the next getTitle call replaces it with a fresh empty text.
        title = delTitle;
    }

    /**
     * 获得控件的提示语
     *
     * @return 国际化文本对象
     */
    public LocalizedText getTooltip() {
        // Same lazy rule as getTitle: an empty tooltip is created on first read and kept.
        if (tooltip == null) {
            tooltip = new LocalizedText();
        }

        return tooltip;
    }

    /**
     * 设置控件的提示语
     *
     * @param delTooltip - 国际化文本对象
     */
    public void setTooltip(LocalizedText delTooltip) {
        tooltip = delTooltip;
    }

    /**
     * 获得控件按钮的显示名称
     *
     * @return 国际化文本对象
     */
    public LocalizedText getButtonTitle() {
        // Created on first read like the title, even when hasButton is false.
        if (buttonTitle == null) {
            buttonTitle = new LocalizedText();
        }

        return buttonTitle;
    }

    /**
     * 设置控件按钮的显示名称
     *
     * @param delTitle - 国际化文本对象
     */
    public void setButtonTitle(LocalizedText delTitle) {
        buttonTitle = delTitle;
    }

    /**
     * 获得控件按钮的提示语
     *
     * @return 国际化文本对象
     */
    public LocalizedText getButtonTooltip() {
        // Created on first read and kept, as with the other text getters.
        if (buttonTooltip == null) {
            buttonTooltip = new LocalizedText();
        }

        return buttonTooltip;
    }

    /**
     * 设置控件按钮的提示语
     *
     * @param delTooltip - 国际化文本对象
     */
    public void setButtonTooltip(LocalizedText delTooltip) {
        buttonTooltip = delTooltip;
    }

    /**
     * 查询控件是否是摘要字段
     *
     * @return true 该控件是摘要字段；false 表示该控件不是摘要字段
     */
    public boolean isSummary() {
        return summary;
    }

    /**
     * 设置控件是否是摘要字段
     *
     * @param bIsSummary - 是否是摘要字段的布尔标志
     */
    public void setSummary(boolean bIsSummary) {
        summary = bIsSummary;
    }

    /**
     * 获得控件摘要字段处于多字段合并标题中的索引编号
     *
     * @return 摘要字段位置索引编号
     */
    public int getSummaryIndex() {
        // Integer.MIN_VALUE until set, so an unset position differs from a real position 0.
        return summaryIndex;
    }

    /**
     * 设置控件摘要字段处于多字段合并标题中的索引编号
     *
     * @param nSummaryIndex - 摘要字段位置索引编号
     */
    public void setSummaryIndex(int nSummaryIndex) {
        summaryIndex = nSummaryIndex;
    }

    /**
     * 获得控件是什么具体的输入控件
     *
     * @return 表示控件名称的字符串
     */
    public String getControl() {
        return control;
    }

    /**
     * 设置控件是什么具体的输入控件
     *
     * @param delControl - 表示控件名称的字符串
     */
    public void setControl(String delControl) {
        control = delControl;
    }

    /**
     * 获得控件是否要被界面显示
     *
     * @return true 表示本控件需要被显示；false 则不会显示。
     */
    public boolean isDisplay() {
        return display;
    }

    /**
     * 设置控件是否要被界面显示
     *
     * @param bIsDisplay - 布尔开关
     */
    public void setDisplay(boolean bIsDisplay) {
        display = bIsDisplay;
    }

    /**
     * 获得控件是否可编辑。
     *
     * @return 表示该控件是否可以编辑的布尔标志
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * 设置控件是否可编辑。
     *
     * @param bIsEditable - 表示该控件是否可以编辑的布尔标志
     */
    public void setEditable(boolean bIsEditable) {
        editable = bIsEditable;
    }

    /**
     * 获得控件的序列索引号
     *
     * @return 该控件的索引号
     */
    public int getIndex() {
        // Defaults to Integer.MIN_VALUE rather than 0, marking the index as not yet assigned.
        return index;
    }

    /**
     * 设置控件的序列索引号
     *
     * @param nIndex - 该控件的索引号
     */
    public void setIndex(int nIndex) {
        index = nIndex;
    }

    /**
     * 获得控件的 Options 实例生成接口实例对象
     *
     * @return Options 实例生成接口的实现实例
     */
    public OptionsGenerator getOptionsGenerator() {
        // May be null; unlike the text getters, nothing here creates a default.
        return optionsGenerator;
    }

    /**
     * 设置控件的 Options 实例生成接口实例对象
     *
     * @param delOptions - Options 实例生成接口实例
     */
    public void setOptionsGenerator(OptionsGenerator delOptions) {
        optionsGenerator = delOptions;
    }

    /**
     * 返回保密字段的标志
     *
     * @return 布尔保密标志
     */
    public boolean getSigned() {
        return signed;
    }

    /**
     * 设置保密字段的标志
     *
     * @param bSigned - 布尔保密标志
     */
    public void setSigned(boolean bSigned) {
        signed = bSigned;
    }

    /**
     * 获得该字段值的显示时候的背景色
     *
     * @return 返回显示背景色信息
     */
    public Color getBackground ()
    {
        return background;
    }

    /**
     * 设置该字段值的显示时候的背景色
     *
     * @param background - 显示背景色信息
     */
    public void setBackground (Color background)
    {
        this.background = background;
    }

    /**
     * 获得该字段值的显示时候的前景色
     *
     * @return 返回显示前景色信息
     */
    public Color getForeground ()
    {
        return foreground;
    }

    /**
     * 设置该字段值的显示时候的前景色
     *
     * @param foreground - 显示前景色信息
     */
    public void setForeground (Color foreground)
    {
        this.foreground = foreground;
    }

    /**
     * 是否有按钮
     *
     * @return 本控件是否拥有按钮
     */
    public boolean isHasButton() {
        return hasButton;
    }

    /**
     * 设置是否有按钮
     *
     * @param bHasButton - 本控件是否拥有按钮
     */
    public void setHasButton(boolean bHasButton) {
        hasButton = bHasButton;
    }

    /**
     * 获得本字段刻度显示所使用的刻度刻画逻辑接口（针对 Scale 类型控件）
     *
     * @return Scale 控件中需要执行逻辑的接口
     */
    public Scale getScale() {
        return scale;
    }

    /**
     * 设置本字段刻度显示所使用的刻度刻画逻辑接口（针对 Scale 类型控件）
     *
     * @param scale - Scale 控件中需要执行逻辑的接口
     */
    public void setScale(Scale scale) {
        this.scale = scale;
    }
}
