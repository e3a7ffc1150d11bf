/*
 * Restricts requests by client address. init evaluates a BeanShell script from the filter config
 * to obtain an AddrControlLocator. Each request then lets administrator roles through and asks the
 * locator's AddrControl whether the remote address is allowed. A rejected request gets an inline
 * message or a redirect to the error page, and its Mast session is removed.
 */
package com.sylelix.mast.filters;

import bsh.EvalError;
import bsh.Interpreter;

import com.sylelix.lang.InterpreterUtil;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.Options;
import com.sylelix.mast.MastException;
import com.sylelix.mast.security.AddrControl;
import com.sylelix.mast.security.AddrControlLocator;
import com.sylelix.mast.security.Role;
import com.sylelix.mast.servlet.JSPUtil;
import com.sylelix.mast.session.Session;
import com.sylelix.mast.session.SessionManager;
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

import org.apache.commons.logging.Log;

/**
 * 主要用于控制登录地点.
 *
 */
public class AddrControlFilter implements Filter {
	public static String PARAM_NAME_ERROR_PAGE = "error-page";

	/**
	 * The value of this init-param is a BeanShell script, and the script must leave an
	 * AddrControlLocator in a variable named locator.
	 */
	public static String PARAM_NAME_LOCATOR = "addrControl-locator";     //地点访问控制对象定位器脚本
	
	private String _errorPage = null;
	
	private AddrControlLocator _locator = null;

	private static Log LOG = LogFactory.getLog(AddrControlFilter.class.getName());
	
	/**
	 * 
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {}

	/**
	 * 
	 * @param config FilterConfig
	 * @throws ServletException 
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig config) throws ServletException {
		_errorPage = config.getInitParameter(PARAM_NAME_ERROR_PAGE);
		
		String script = config.getInitParameter(PARAM_NAME_LOCATOR);
		// A missing or empty script fails init with a ServletException, so start-up stops here.
		if (script == null || script.length() == 0) {
			throw new ServletException("missing init-param: addrControl-locator");
		}
		try {
			// The script runs once, and every request handled by this filter instance reuses the
			// same locator object.
			Interpreter ipr = InterpreterUtil.newInterpreter();
			ipr.eval(script);
			
			_locator = (AddrControlLocator)ipr.get("locator");
		} catch(EvalError e) {
			// The script text itself becomes the exception message, so the failing script appears
			// in the reported error.
			throw new ServletException(script, e);
		}
	}

	/**
	 * 检查地点.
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
		HttpServletRequest req = (HttpServletRequest)servletrequest;
		HttpServletResponse resp = (HttpServletResponse)servletresponse;
		
		String addr = req.getRemoteAddr();
		Session session = SessionUtil.getSession((HttpServletRequest) servletrequest);
		// A session whose role comment decodes to Options with an administrator value skips the
		// address check. Any exception while reading the role is swallowed, and the request falls
		// through to the normal check.
		if (session != null && session.getRoleLocator() != null) {
			try{
				Role role = session.getRoleLocator().getRole();
				Options os = Options.decode(role.getComment());
				if(os.valueOf("administrator")!=null){
					filterchain.doFilter(servletrequest, servletresponse);
					return;
				}
			}catch(Throwable e){		//NOP
			}
		}
		try {
			AddrControl ctl = _locator.getAddrControl();
			if(! ctl.checkAddress(addr)){
				// With no error-page configured, the rejection text is written straight to the
				// body. Otherwise the client is redirected to the page resolved by JSPUtil.toURL.
				if ( _errorPage == null || _errorPage.length() <= 0) {
					ServletOutputStream out = resp.getOutputStream();
					out.print("<html><body>Impermissible address.</body></html>");
				} else {
					resp.sendRedirect(JSPUtil.toURL(req, _errorPage));
				}
				// A rejected address also removes the caller's Mast session from the default
				// SessionManager.
				if(session != null){
					SessionManager.getDefault().removeSession(session.getSessionid());
				}
				return;
			}
		} catch (MastException e) {
			// If the locator cannot supply an AddrControl, the failure is logged and the request
			// stops here instead of going down the chain.
			LOG.error("Missing address control", e);
			ServletOutputStream out = resp.getOutputStream();
			out.print("<html><body>Missing address control.</body></html>");
			return;
		}
		filterchain.doFilter(servletrequest, servletresponse);
		return;
	}
	
}
