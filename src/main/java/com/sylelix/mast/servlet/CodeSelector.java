/*
 * Builds the HTML for a code-picking control: a hidden input holding the code, a read-only text
 * box showing the code library's interpretation of it, and a trigger link whose onclick passes
 * inputid to a page script. toCombo adds a hidden dropdown div, while toBox puts the same data,
 * plus box sizes, on the link itself. In both, the attributes meth=showcombo, ct (catalog), iv
 * (initial value) and loc (servlet URL) carry what is needed to ask the servlet at that URL for
 * the option list. Every element id derives from inputid, so each inputid must be unique on its
 * page.
 */
package com.sylelix.mast.servlet;

import com.sylelix.lang.Assert;
import com.sylelix.mast.code.CodeLibraryLocator;

/**
 * 代码选择控件 <r/> 将javascript customcombo、codeservlet组合起来实现代码的下拉或对话框式选择
 * 
 */
public class CodeSelector {

	/**
	 * URL written into the loc attribute of every control this instance renders, so it must point
	 * at the servlet that answers meth=showcombo.
	 */
	private String _servletUrl = null;

	/**
	 * Used only to look up the display text for an initial code.
	 */
	private CodeLibraryLocator _locator = null;

	/**
	 * Both arguments are checked up front, so a control can never be rendered with a null URL or a
	 * null locator.
	 */
	public CodeSelector(String servletUrl, CodeLibraryLocator locator) {
		Assert.notNull(servletUrl, "servletUrl");
		Assert.notNull(locator, "locator");
		_servletUrl = servletUrl;
		_locator = locator;
	}

	/**
	 * 生成的对象中文本域初始值为代码（initValue）
	 * 
	 * @param catalogid
	 * @param inputid
	 * @param initValue
	 * @param inputWidth文本输入宽
	 * @param dropWidth下拉宽
	 * @param dropHeight下拉高
	 * @return
	 */
	public String toCombo(String catalogid, String inputid, String initValue, int inputWidth, int dropWidth, int dropHeight) {

		// The label stays empty when there is no initial value. Any exception or error from the
		// lookup is swallowed, so the control still renders, just with a blank label.
		String info = "";
		try {
			if (initValue != null && initValue.length() > 0) {
				info = _locator.getCodeLibrary().interpretCode(catalogid, initValue);
			}
		} catch (Throwable e) {}

		// 1024 is only the starting capacity; the buffer grows as needed.
		StringBuffer out = new StringBuffer(1024);
		// Example: inputid "dept" gives dept___info, dept___trigger and dept___dropdown, with
		// dept___root on the outer div.
		String infoid = new StringBuffer().append(inputid).append("___info").toString();
		String triggerid = new StringBuffer().append(inputid).append("___trigger").toString();
		String divid = new StringBuffer().append(inputid).append("___dropdown").toString();
		// 最外层
		out.append(new StringBuffer().append("<div").append(" class=").append("combo").append(" ").append("id=").append(inputid).append("___root").append(">").toString());
		out.append("\r\n");
		// code
		out.append("<input").append(" id=").append(inputid).append(" name=").append(inputid).append(" value=\"").append((initValue == null) ? "" : initValue).append("\"")
				.append(" type=\"hidden\"").append(">");
		out.append("\r\n");
		// 显示代码解释
		out.append("<input").append(" id=").append(infoid).append(" name=").append(infoid).append(" value=\"").append(info).append("\"").append(" title=\"").append(info).append("\"")
				.append(" type=\"text\" readonly ").append(" title=\"请点击右边的接钮以进行选择\"").append(" style=\"width:").append(inputWidth).append("px;\"").append(" class=")
				.append("combo_control").append(">");

		// 点击下拉钮所需信息
		out.append("<a").
				append(" id=").append(triggerid).append(" class=").append("drop").append(" ").
				append(" title=\"请点击这里以进行选择\"").
				append(" HIDEFOCUS=\"true\"").append(" onclick=\"clickTrigger('").append(inputid).append("');return false;\"").append("></a>");
		out.append("\r\n");
		// 点击下拉后显示的内容
		out.append("<div ").append("id=").append(divid).append(" class=").append("hiddenbox").append(" ").append("style=\"").append("width:").append(dropWidth).append("px;").append(
				"height:").append(dropHeight).append("px;\"").append(" meth=\"").append("showcombo").append("\"").append(" ct=\"").append(catalogid).append("\"").append(
				" iv=\"").append((initValue == null) ? "" : initValue).append("\"").append(" loc=\"").append(_servletUrl).append("\"").append("></div>");
		// The dropdown div repeats the initial value in iv, writing null as an empty string, the
		// same way the hidden input does.
		out.append("\r\n");
		// 结束
		out.append("</div>");
		out.append("\r\n");

		// The markup is returned, not written, so the caller places it in the page.
		return out.toString();
	}

	/**
	 * 生成的对象中文本域初始值为代码（initValue）
	 * 
	 * @param catalogid
	 * @param inputid
	 * @param initValue
	 * @param inputWidth
	 * @param boxWidth
	 * @param boxHeight
	 * @return
	 */
	public String toBox(String catalogid, String inputid, String initValue, int inputWidth, int boxWidth, int boxHeight) {

		// Same lookup and silent fallback to an empty label as in toCombo.
		String info = "";
		try {
			if (initValue != null && initValue.length() > 0) {
				info = _locator.getCodeLibrary().interpretCode(catalogid, initValue);
			}
		} catch (Throwable e) {}

		StringBuffer out = new StringBuffer(1024);
		String infoid = new StringBuffer().append(inputid).append("___info").toString();
		// There is no dropdown div here; the trigger link carries boxW and boxH in px together
		// with ct, iv and loc, and its onclick calls clickTriggerX instead of clickTrigger.
		String triggerid = new StringBuffer().append(inputid).append("___trigger").toString();
		// 最外层
		out.append(new StringBuffer().append("<div").append(" class=").append("combo").append(" ").append("id=").append(inputid).append("___root").append(">").toString());
		out.append("\r\n");
		// code
		out.append("<input").append(" id=").append(inputid).append(" name=").append(inputid).append(" value=\"").append((initValue == null) ? "" : initValue).append("\"")
				.append(" type=\"hidden\"").append(">");
		out.append("\r\n");
		// 代码解释
		out.append("<input").append(" id=").append(infoid).append(" name=").append(infoid).append(" value=\"").append(info).append("\"").append(" title=\"").append(info).append("\"")
				.append(" type=\"text\" readonly").append(" style=\"width:").append(inputWidth).append("px;\"").append("  title=\"请点击右边的接钮以进行选择\"").append(" class=")
				.append("combo_control").append(">");
		// 点击按钮所需信息
		out
				.append("<a").append(" title=\"请点击这里以进行选择\"").
				append(" id=").append(triggerid).append(" class=").append("box").
				append(" HIDEFOCUS=\"true\"").append(" onclick=\"clickTriggerX('").append(inputid).append("');return false;\"").
				append(" boxW=\"").append(boxWidth).append("px\"").append(" boxH=\"").append(boxHeight).append("px\"").append(" meth=\"").append("showcombo").append("\"").append(
						" ct=\"").append(catalogid).append("\"").append(" iv=\"").append((initValue == null) ? "" : initValue).append("\"").append(" loc=\"").append(_servletUrl).append(
						"\"").append("></a>");
		out.append("\r\n");
		// 结束
		out.append("</div>");
		// The closing div is followed by CRLF, like every other element, so successive controls
		// start on fresh lines.
		out.append("\r\n");

		return out.toString();
	}

}
