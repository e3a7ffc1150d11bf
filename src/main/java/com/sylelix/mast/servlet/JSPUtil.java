/*
 * Static helpers for JSP pages. They set the request encoding, build absolute URLs and
 * context-relative URIs, and set response headers that turn off caching or mark the body as a Word
 * or Excel download. toURL and toURI join paths by the same rule: the context path and the given
 * path are each skipped when null, empty or "/", and get a leading slash when they lack one.
 */
package com.sylelix.mast.servlet;

import com.sylelix.lang.LocalSystem;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 页面工具
 * 
 * 
 */
public class JSPUtil {

	/**
	 * 使用反射设置request的编码
	 * 
	 * @param request
	 * @param encoding
	 */
	public static void setCharacterEncoding(ServletRequest request, String encoding) {
		try {
			Class cls = request.getClass();
			// Reflection lets this run on containers whose request class lacks
			// setCharacterEncoding; any failure leaves the request unchanged.
			Method method = cls.getMethod("setCharacterEncoding", new Class[] { String.class });
			if (method != null) {
				method.invoke(request, encoding);
			}
		} catch (NoSuchMethodException e) {
			// 容器不支持该方法时忽略
		} catch (Throwable e) {
		}
	}

	/**
	 * 获取URL
	 * 
	 * @param request
	 * @param uri
	 * @return
	 */
	public static String toURL(HttpServletRequest request, String uri) {

		String scheme = request.getScheme();
		String server = request.getServerName();
		int port = request.getServerPort();
		String context = request.getContextPath();

		// A loopback host is replaced by the com.sylelix.sys.localhost property when it is set.
		if ("localhost".equalsIgnoreCase(server) || "127.0.0.1".equals(server)) {
			String localip = LocalSystem.getProperty("com.sylelix.sys.localhost");
			if (localip != null && localip.length() > 0) {
				server = localip;
			}
		}

		String url = new StringBuffer().append(scheme).append("://").append(server).toString();
		if (port != 80) {
			url = new StringBuffer().append(url).append(":").append(port).toString();
		}

		if (context == null || context.length() == 0 || context.equals("/")) {
		} else {
			if (context.startsWith("/")) {
				url = new StringBuffer().append(url).append(context).toString();
			} else {
				url = new StringBuffer().append(url).append("/").append(context).toString();
			}
		}

		if (uri == null || uri.length() == 0 || uri.equals("/")) {
		} else {
			if (uri.startsWith("/")) {
				url = new StringBuffer().append(url).append(uri).toString();
			} else {
				url = new StringBuffer().append(url).append("/").append(uri).toString();
			}
		}

		return url;
	}

	/**
	 * 获取URI
	 * 
	 * @param request
	 * @param path
	 * @return
	 */
	public static String toURI(HttpServletRequest request, String path) {

		String context = request.getContextPath();
		// Starts empty, so a root context with a null or "/" path returns the empty string. With
		// context /app and path x.jsp it returns /app/x.jsp.
		String uri = "";

		if (context == null || context.length() == 0 || context.equals("/")) {
		} else {
			if (context.startsWith("/")) {
				uri = new StringBuffer().append(uri).append(context).toString();
			} else {
				uri = new StringBuffer().append(uri).append("/").append(context).toString();
			}
		}

		if (path == null || path.length() == 0 || path.equals("/")) {
		} else {
			if (path.startsWith("/")) {
				uri = new StringBuffer().append(uri).append(path).toString();
			} else {
				uri = new StringBuffer().append(uri).append("/").append(path).toString();
			}
		}

		return uri;
	}

	/**
	 * 设置不cache页面
	 * 
	 * @param response
	 */
	public static void notCachePage(HttpServletResponse response) {

		response.setHeader("Cache-Control", "no-cache");
		response.addHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);
		response.setHeader("Pragma", "no-cache");
	}

	/**
	 * 设置 Microsoft Word文档
	 * 
	 * @param response
	 * @param encoding
	 * @param filename
	 * @throws IOException
	 */
	public static void asWord(HttpServletResponse response, String encoding, String filename) throws IOException {

		// Defaults are UTF-8 and page.doc. The encoding also URL-encodes the file name, so an
		// unsupported encoding surfaces as an IOException, and spaces in the name become "+".
		if (encoding == null || encoding.length() == 0) {
			encoding = "UTF-8";
		}
		if (filename == null || filename.length() == 0) {
			filename = "page.doc";
		}

		response.setContentType(new StringBuffer().append("application/msword;charset=").append(encoding).toString());
		response.setHeader("Content-Disposition", new StringBuffer().append("attachment;filename=").append(URLEncoder.encode(filename, encoding)).toString());
	}

	/**
	 * 设置 Microsoft Excel 文档
	 * 
	 * @param response
	 * @param encoding
	 * @param filename
	 * @throws IOException
	 */
	public static void asExcel(HttpServletResponse response, String encoding, String filename) throws IOException {

		// Same as asWord, with page.xls as the default name and application/msexcel as the content
		// type.
		if (encoding == null || encoding.length() == 0) {
			encoding = "UTF-8";
		}
		if (filename == null || filename.length() == 0) {
			filename = "page.xls";
		}
		response.setContentType(new StringBuffer().append("application/msexcel;charset=").append(encoding).toString());
		response.setHeader("Content-Disposition", new StringBuffer().append("attachment;filename=").append(URLEncoder.encode(filename, encoding)).toString());
	}

}
