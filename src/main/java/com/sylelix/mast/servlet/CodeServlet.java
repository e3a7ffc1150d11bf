/*
 * Serves the option lists for the code selector control. init evaluates the codelibrary-locator
 * init parameter as a BeanShell script and keeps the object the script binds to the variable
 * locator. Each request is then dispatched on the meth parameter. showcombo renders the requested
 * catalog's items as a page through ToPageHtmlStyle, using the tree style for TreeItems and the
 * flat style otherwise. showbox returns a page whose iframe reloads this same URL with
 * meth=showcombo. The optional charset init parameter sets the response encoding.
 */
package com.sylelix.mast.servlet;

import bsh.EvalError;
import bsh.Interpreter;

import com.sylelix.lang.InterpreterUtil;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.StringUtil;
import com.sylelix.mast.code.CodeLibrary;
import com.sylelix.mast.code.CodeLibraryLocator;
import com.sylelix.mast.code.FlatItems;
import com.sylelix.mast.code.Items;
import com.sylelix.mast.code.ToFlatHtmlStyle;
import com.sylelix.mast.code.ToHtmlStyle;
import com.sylelix.mast.code.ToPageHtmlStyle;
import com.sylelix.mast.code.ToTreeHtmlStyle;
import com.sylelix.mast.code.TreeItems;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;

/**
 * 代码Servlet <r/> 提供代码选择所需的代码下拉或对话框
 * 
 */
public class CodeServlet extends HttpServlet implements Servlet {

	/**
	 * 初始化参数charset，响应字符编码
	 */
	public static final String CHARSET = "charset";

	/**
	 * 初始化参数codelibrary-locator，代码分类库定位器
	 */
	public static final String LOCATOR = "codelibrary-locator";

	/**
	 * 请求参数meth，请求方法，值为showcombo or showbox
	 */
	public static final String METHOD = "meth";

	/**
	 * 请求参数catalog，代码类别
	 */
	public static final String CATALOG = "catalog";

	/**
	 * 请求参数inp，代码使用控件ID
	 */
	public static final String INPUTID = "inp";

	/**
	 * 请求参数iv，代码使用控件初始值
	 */
	public static final String INVALUE = "iv";

	private static Log LOG = LogFactory.getLog(CodeServlet.class.getName());

	/**
	 * Null or empty leaves the container's default encoding in place. The value is also written
	 * into the meta tag of showbox pages.
	 */
	private String _charset;

	private CodeLibraryLocator _locator;

	/**
	 * Both style objects are created once and shared by all requests.
	 */
	private ToHtmlStyle _flatStyle = new ToFlatHtmlStyle();

	private ToHtmlStyle _treeStyle = new ToTreeHtmlStyle();

	public CodeServlet() {}

	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		work(req, resp);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		work(req, resp);
	}

	public void init(ServletConfig config) throws ServletException {
		_charset = config.getInitParameter(CHARSET);

		String script = config.getInitParameter(LOCATOR);
		// A missing script aborts init, so the servlet is never put into service without a
		// locator.
		if (script == null || script.length() == 0) {
			throw new ServletException("missing init-param: " + LOCATOR);
		} else {
			try {
				Interpreter ipr = InterpreterUtil.newInterpreter();
				ipr.eval(script);
				// The script must assign a CodeLibraryLocator to a variable named locator; a value
				// of another type makes this cast throw.
				_locator = (CodeLibraryLocator) ipr.get("locator");
			} catch (EvalError e) {
				throw new ServletException(script, e);
			}
		}

		// Reached only after the locator is set; an exception above skips it.
		super.init(config);
	}

	/**
	 * request参数meth，请求方法，值为showcombo or showbox
	 */
	protected void work(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		// This must come before getWriter is called in showbox or showcombo, since the encoding
		// only affects writers obtained afterwards.
		if (_charset != null && _charset.length() > 0) {
			resp.setCharacterEncoding(_charset);
		}

		String meth = req.getParameter(METHOD);
		// equalsIgnoreCase treats a null meth as no match, so a request without meth falls through
		// to the error page, while "ShowCombo" still matches.
		if ("showcombo".equalsIgnoreCase(meth)) {
			showcombo(req, resp);
		} else if ("showbox".equalsIgnoreCase(meth)) {
			showbox(req, resp);
		} else {
			ServletOutputStream out = resp.getOutputStream();
			out.print("<html><body>Missing request parameter</body></html>");
		}
	}

	protected void showbox(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		PrintWriter out = resp.getWriter();
		String url = req.getRequestURL().toString();
		// Example: catalog=dept&meth=showbox becomes catalog=dept&meth=showcombo. This replacement
		// is case-sensitive, unlike the dispatch in work.
		String qur = StringUtil.replace(req.getQueryString(), "meth=showbox", "meth=showcombo");
		// Escaped because the URL is placed inside the iframe's quoted src attribute.
		String src = escapeHtml(new StringBuffer().append(url).append("?").append(qur).toString());
		out.print(new StringBuffer().append("<HTML><meta http-equiv=\"content-type\" content=\"text/html; charset=").append(_charset).append("\">").append(
				"<head><title>请选择...</title>").append("<LINK rel=\"stylesheet\" href=\"./theme/combo/combo.css\" type=\"text/css\">").append("</head>").append(
				"<body id=bd style=\"overflow:hidden;border:0px;margin:0px;\">").append("<iframe class=combo src=\"").append(src).append("\">").append("</iframe>").append("</body></html>")
				.toString());
		out.flush();
	}

	protected void showcombo(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		PrintWriter out = resp.getWriter();
		try {
			String catalog = req.getParameter(CodeServlet.CATALOG);
			String inputid = req.getParameter(CodeServlet.INPUTID);
			String invalue = req.getParameter(CodeServlet.INVALUE);
			CodeLibrary lib = _locator.getCodeLibrary();

			Items items = lib.getItems(catalog);

			// An unknown catalog is logged with its referer and query string, and a null items is
			// still passed on to the flat style.
			ToHtmlStyle style = null;
			if (items == null) {
				// 没找到则使用FlatItems样式
				LOG.error(new StringBuffer("No catalog:").append(catalog).append(", referer=").append(req.getHeader("Referer")).append(", QueryString=").append(req.getQueryString())
						.toString());
				style = _flatStyle;
			} else if (items instanceof TreeItems) {
				style = _treeStyle;
			} else if (items instanceof FlatItems) {
				style = _flatStyle;
			} else {
				style = _flatStyle;
			}
			// A new page style is built per request because it carries this request's inputid and
			// initial value.
			ToPageHtmlStyle pageStyle = new ToPageHtmlStyle(style, inputid, invalue, _charset);
			out.print(pageStyle.style(items));
			out.flush();
		} catch (Throwable e) {
			LOG.error(req.getQueryString(), e);
			// The exception message is escaped before being placed in the page, and is printed
			// only while the response is uncommitted.
			if (!resp.isCommitted()) {
				out.print(new StringBuffer().append("<html><body>").append(escapeHtml(e.getLocalizedMessage())).append("</body></html>").toString());
			}
		}
	}

	/**
	 * Replaces the five HTML-special characters with entities; null returns null. Example: a&"b
	 * becomes a&amp;&quot;b. The 16 extra characters of capacity leave room for a few entities
	 * before the buffer grows.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
