/*
 * Requires a Mast session for each request it filters. Without one, the client gets an inline
 * message or a redirect to the configured error page. With one, the session's last touch time is
 * refreshed before the chain continues. isValidAddress is a separate check comparing a client
 * address with a host address.
 */
package com.sylelix.mast.filters;

import com.sylelix.lang.LocalSystem;
import com.sylelix.lang.TimeUtil;
import com.sylelix.mast.servlet.JSPUtil;
import com.sylelix.mast.session.Session;
import com.sylelix.mast.session.SessionUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 检查客户端是否已登录.
 *
 */
public class SessionFilter implements Filter {
	public static String PARAM_NAME_ERROR_PAGE = "error-page";

	private String _errorPage = null;

	
	/**
	 * 销毁.
	 * 
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {}

	/**
	 * 初始化.
	 * 
	 * @param config FilterConfig
	 * @throws ServletException servlet异常
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig config) throws ServletException {
		_errorPage = config.getInitParameter(PARAM_NAME_ERROR_PAGE);
	}

	/**
	 * 检查客户端是否已登录.
	 * 
	 * @param request ServeletRequest
	 * @param response ServeletResponse
	 * @param chain 过滤链
	 * @throws IOException IO异常
	 * @throws ServletException Servlet异常
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
		throws IOException, ServletException {
		Session session = SessionUtil.getSession((HttpServletRequest) request);
		if (session == null) {
			// Neither branch continues the chain, so nothing after this filter runs for a request
			// without a session.
			if ( _errorPage == null || _errorPage.length() <= 0 ) {
				ServletOutputStream out = response.getOutputStream();
				out.print("<html><body>Session timeout or not login.</body></html>");
			} else {
				((HttpServletResponse) response).sendRedirect(JSPUtil.toURL((HttpServletRequest) request, _errorPage));
			}
			return;
		}
		// The session is touched before passing on, so its recorded time is taken as the request
		// arrives.
		session.setLastTouchTime(TimeUtil.dateTimeWithMs());
		chain.doFilter(request, response);
		return;
	}

	/**
	 * 检查地址.
	 * @param host 主机
	 * @param client 客户
	 * @return 是否合法
	 */
	protected boolean isValidAddress(String host, String client) {
		if (client == null || client.length() == 0) {
			return false;
		}
		if ("127.0.0.1".equals(client)) {
			return true;
		}
		if (client.equals(LocalSystem.getProperty("com.sylelix.sys.localhost"))) {
			return true;
		}
		return client.equals(host);
	}

}
