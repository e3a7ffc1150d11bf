/*
 * Wraps responses for dynamic content in a FilterResponse and finishes it after the rest of the
 * chain has written. Requests for listed static file types are passed on with the original
 * response. The wrapper is told whether the client's User-Agent mentions Firefox. finishResponse
 * has to run after filterchain.doFilter returns, because only then has the downstream code
 * finished writing.
 */
package com.sylelix.mast.filters;

import com.sylelix.lang.StringUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 过滤BOM.
 *
 */
public class HeadBlockFilter implements Filter {
	/**
	 * 
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {}

	/**
	 * 
	 * @param filterconfig FilterConfig
	 * @throws ServletException servlet异常
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterconfig) throws ServletException { }

	/**
	 * 检查映射.
	 * 
	 * @param servletrequest ServeletRequest
	 * @param servletresponse ServeletResponse
	 * @param filterchain 过滤链
	 * @throws IOException IO异常
	 * @throws ServletException Servlet异常
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest servletrequest, ServletResponse servletresponse, FilterChain filterchain)
		throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) servletrequest;
		if(req != null){
			String uri = req.getRequestURI();
			if (uri != null) {
				// The suffix match ignores case and uses the request URI, which excludes the query
				// string. For example, /img/Logo.PNG goes through unwrapped, while /page.jsp or
				// /list.do?x=a.js is wrapped.
				if(StringUtil.endsWithIgnoreCase(uri, ".js")
						|| StringUtil.endsWithIgnoreCase(uri, ".css")
						|| StringUtil.endsWithIgnoreCase(uri, ".gif")
						|| StringUtil.endsWithIgnoreCase(uri, ".tiff")
						|| StringUtil.endsWithIgnoreCase(uri, ".bmp")
						|| StringUtil.endsWithIgnoreCase(uri, ".jpg")
						|| StringUtil.endsWithIgnoreCase(uri, ".png")
						|| StringUtil.endsWithIgnoreCase(uri, ".swf")
						|| StringUtil.endsWithIgnoreCase(uri, ".xls")
						|| StringUtil.endsWithIgnoreCase(uri, ".doc")
						|| StringUtil.endsWithIgnoreCase(uri, ".ppt")
						|| StringUtil.endsWithIgnoreCase(uri, ".pdf")
						|| StringUtil.endsWithIgnoreCase(uri, ".txt")
						|| StringUtil.endsWithIgnoreCase(uri, ".chm")
						|| StringUtil.endsWithIgnoreCase(uri, ".exe")
						|| StringUtil.endsWithIgnoreCase(uri, ".avi")
						|| StringUtil.endsWithIgnoreCase(uri, ".rm")
						|| StringUtil.endsWithIgnoreCase(uri, ".rmvb")
						|| StringUtil.endsWithIgnoreCase(uri, ".mp3")
						|| StringUtil.endsWithIgnoreCase(uri, ".wav")
						|| StringUtil.endsWithIgnoreCase(uri, ".htm")
						|| StringUtil.endsWithIgnoreCase(uri, ".html")
						|| StringUtil.endsWithIgnoreCase(uri, ".mht") ){
					filterchain.doFilter(servletrequest, servletresponse);
					return;
				}
			}
		}
		boolean firefox = false;
		String header = req.getHeader("User-Agent");
		if(header != null){
			// Lower-casing the header lets firefox match in any letter case anywhere in the
			// User-Agent string.
			if(header.toLowerCase().indexOf("firefox") >= 0){
				firefox = true;
			}
		}
		FilterResponse filterResponse = new FilterResponse((HttpServletResponse) servletresponse, firefox);
		filterchain.doFilter(servletrequest, filterResponse);
		// This is reached only when the chain returns normally; an exception from a later filter
		// or servlet skips it.
		filterResponse.finishResponse();
		
		return;
	}

}
