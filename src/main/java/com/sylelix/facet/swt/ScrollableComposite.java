/*
 * A Composite that sits inside its own ScrolledComposite with horizontal and vertical scroll bars,
 * so everything laid out in it scrolls within the given parent. The constructor gives it a white,
 * single-column GridLayout with no spacing and the caller's margins. An optional banner and one
 * MultiComposite of child blocks are created on demand; each is made at most once, and later
 * create calls do nothing. Child lookups go to the MultiComposite, and getChild throws when no
 * children were created.
 */
package com.sylelix.facet.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 可滚动的组件，用于协助制作滚动式条目列表界面。<br>
 * 
 */
public class ScrollableComposite extends Composite {
    private Banner _banner;

    private MultiComposite _multi;

    public ScrollableComposite(Composite parent, int marginWidth, int marginHeight) {
	// The ScrolledComposite created here becomes the real parent, so getParent() below returns it;
	// the expand flags make this content fill the visible area.
	super(new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL), SWT.NONE);

	((ScrolledComposite) getParent()).setBackground(Colors.WHITE);
	((ScrolledComposite) getParent()).setExpandHorizontal(true);
	((ScrolledComposite) getParent()).setExpandVertical(true);

	GridLayout layout = new GridLayout();
	layout.numColumns = 1;
	layout.horizontalSpacing = 0;
	layout.verticalSpacing = 0;
	layout.marginHeight = marginHeight;
	layout.marginWidth = marginWidth;

	((ScrolledComposite) getParent()).setContent(this);
	this.setLayout(layout);
	this.setBackground(Colors.WHITE);
    }

    /**
     * 创建抬头。
     */
    public void createBanner() {
	// Only one banner is ever made; setBannerText and getBannerText create it on first use with
	// empty text.
	if (_banner != null)
	    return;

	_banner = new Banner(this, "");
    }

    /**
     * 设置抬头文字。
     * 
     * @param text 文字
     */
    public void setBannerText(String text) {
	createBanner();
	// A null text is shown as an empty banner.
	_banner.setText(text == null ? "" : text);
    }

    /**
     * 返回抬头文字。
     * 
     * @return 抬头文字
     */
    public String getBannerText() {
	createBanner();
	return _banner.getText();
    }

    /**
     * 创建子块的通用容器，卷屏的主要内容。
     * 
     * @param horizontal 排列方向，<code>true</code>表示横向，否则纵向。
     * @param size 每条子块的条目数量
     * @param margin 边缘调整值
     */
    public void createChildren(boolean horizontal, int size, int margin) {
	if (_multi != null)
	    return;

	_multi = new MultiComposite(this, horizontal, size, margin);
    }

    /**
     * 返回子块。<br>
     * 
     * @param index 子块的索引，自0开始。
     * @return 子块
     * @see MultiComposite
     */
    public Composite getChild(int index) {
	// Before createChildren, every index throws, with a message such as "3 out of 0".
	if (_multi == null)
	    throw new ArrayIndexOutOfBoundsException(index + " out of 0");

	return _multi.getChild(index);
    }

    /**
     * 返回子块的数量。<br>
     * 
     * @return 子块的数量
     */
    public int getChildCount() {
	return _multi == null ? 0 : _multi.getChildCount();
    }
}
