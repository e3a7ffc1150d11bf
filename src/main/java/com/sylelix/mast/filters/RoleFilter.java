/*
 * Checks requests that carry a resource id in lom_resr against the Control tree of the session's
 * Role. Administrator roles pass at once, and roles marked register are refused before any lookup.
 * Otherwise the Control found by id decides: through enabled or containEnabled when no operation
 * is named, and through granted when lom_oper names one. Unknown ids and requests without lom_resr
 * pass through. A missing session, role locator or role is refused.
 */
package com.sylelix.mast.filters;

import com.sylelix.lang.LogFactory;
import com.sylelix.lang.Options;
import com.sylelix.mast.MastException;
import com.sylelix.mast.security.Control;
import com.sylelix.mast.security.Role;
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

import org.apache.commons.logging.Log;

/**
 * 检查客户端是否有访问或操作的<code>Role</code>.
 *
 */
public class RoleFilter implements Filter {
	public static String PARAM_NAME_ERROR_PAGE = "error-page";

	private String _errorPage = null;
	
	private static Log LOG = LogFactory.getLog(RoleFilter.class.getName());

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
	}

	/**
	 * 检查请求标识符和操作名是否可以访问.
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
		String resid = request.getParameter("lom_resr");
		String opname = request.getParameter("lom_oper");
		if(resid == null || resid.length() == 0){
			//查找资源标识符不在此过滤器中
			chain.doFilter(request, response);
			return;
		}
		Session session = SessionUtil.getSession((HttpServletRequest) request);
		if (session != null && session.getRoleLocator() != null) {
			boolean cont = false;
			Control ctl = null;
			try {
				Role role = session.getRoleLocator().getRole();
				boolean admin = false;
				boolean register = false;
				try{
				    // The role comment is decoded as Options. A non-null administrator value sets
				    // admin and a non-null register value sets register. Decoding errors leave
				    // both false.
				    if(role != null && role.getComment() != null && role.getComment().length() > 0){
						Options os = Options.decode(role.getComment());
						admin = os.valueOf("administrator")!=null;
						register = os.valueOf("register") != null;
					}
				}catch(Throwable e){		//NOP
				}
				// Administrator wins over register when both are present, because it is tested
				// first.
				if(admin){
					chain.doFilter(request, response);
					return;
				}
				if(register){
					sendError(request, response);
					return;
				}
				// A null role is refused only after the flag checks, and both flags are always
				// false for a null role.
				if(role == null){
					sendError(request, response);
					return;
				}
				ctl = role.findControlById(resid, true);
			} catch (MastException e) {
				// A MastException from the role locator or the lookup is logged with the URI and
				// rethrown as a generic ServletException.
				LOG.error(((HttpServletRequest)request).getRequestURI(),e);
				throw new ServletException("Identity check failed.");
			}
			if (ctl == null) {
				//查找资源标识符不在此过滤器中
				chain.doFilter(request, response);
				return;
			}
			//检查操作
			if(opname == null || opname.length() == 0){
				// A Control with no children must itself be enabled. A Control that has children
				// is decided by containEnabled instead.
				if(ctl.getChildren() == null || ctl.getChildren().length == 0){
					cont = ctl.enabled(true);
				} else {
					cont = ctl.containEnabled();
				}
			}else{
				cont = ctl.granted(opname, true);
			}
			if(! cont){
			    sendError(request, response);
			    return;
			}
			chain.doFilter(request, response);
			return;
		}
		// Reached when there is no session or no role locator, so the request is refused.
		sendError(request, response);
		return;
	}
	
	/**
	 * 发送错误.
	 * 
	 * @param request ServlegRequest
	 * @param response ServletResponse
	 * @throws IOException IO异常
	 * @throws ServletException Servlet异常
	 */
	private void sendError(ServletRequest request, ServletResponse response) throws IOException, ServletException {
		// Every refusal in this filter ends here: either the inline text, or a redirect when
		// error-page is set.
		if ( _errorPage == null || _errorPage.length() <= 0 ) {
			ServletOutputStream out = response.getOutputStream();
			out.print("<html><body>Right insufficient.</body></html>");
			return;
		}
		((HttpServletResponse) response).sendRedirect(JSPUtil.toURL((HttpServletRequest) request, _errorPage));
	}
	
}
