/*
 * Entry point for web and AJAX requests, handing each one to a Scheduler. init reads can-do-get
 * and can-do-post, where any value except "false" (in any case) enables the method. It then
 * evaluates the schedule-locator init parameter as a BeanShell script whose variable locator
 * supplies the ScheduleLocator for the Scheduler. A disabled method falls back to HttpServlet's
 * default handling. Scheduling failures are logged and, if nothing has been committed, answered
 * with a short error page.
 */
package com.sylelix.mast.servlet;

import bsh.EvalError;
import bsh.Interpreter;

import com.sylelix.lang.InterpreterUtil;
import com.sylelix.lang.LogFactory;
import com.sylelix.mast.ScheduleLocator;
import com.sylelix.mast.Scheduler;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;

/**
 * Mast Servlet <r/> 用以提供AJAX和WEB请求处理入口
 * 
 */
public class MastServlet extends HttpServlet implements Servlet {

	/**
	 * 初始化参数can-do-get，是否响应GET请求
	 */
	public static final String CAN_DO_GET = "can-do-get";

	/**
	 * 初始化参数can-do-post，是否响应POST请求
	 */
	public static final String CAN_DO_POST = "can-do-post";

	/**
	 * 初始化参数schedule-locator，Schedule定位器
	 */
	public static final String LOCATOR = "schedule-locator";

	private static Log LOG = LogFactory.getLog(MastServlet.class.getName());

	private boolean _canDoGet = true;

	private boolean _canDoPost = true;

	private Scheduler _scheduler = null;

	public MastServlet() {}

	public void init(ServletConfig config) throws ServletException {

		// A missing parameter gives null, which is not "false", so GET stays enabled.
		_canDoGet = !"false".equalsIgnoreCase(config.getInitParameter(CAN_DO_GET));
		_canDoPost = !"false".equalsIgnoreCase(config.getInitParameter(CAN_DO_POST));

		String script = config.getInitParameter(LOCATOR);
		if (script == null || script.length() == 0) {
			throw new ServletException("missing init-param: " + LOCATOR);
		} else {
			try {
				Interpreter ipr = InterpreterUtil.newInterpreter();
				ipr.eval(script);
				// The script must bind a ScheduleLocator to the variable locator, or the cast
				// throws.
				ScheduleLocator locator = (ScheduleLocator) ipr.get("locator");

				_scheduler = new Scheduler(locator);
			} catch (EvalError e) {
				throw new ServletException(script, e);
			}
		}

		// Reached only once the scheduler exists, so work never sees it unset after a successful
		// init.
		super.init(config);
	}

	/**
	 * 根据配置看情况是否响应GET请求
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if (_canDoGet) {
			work(request, response);
		} else {
			// Delegating to HttpServlet's default rejects the request method instead of scheduling
			// it.
			super.doGet(request, response);
		}
	}

	/**
	 * 根据配置看情况是否响应POST请求
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if (_canDoPost) {
			work(request, response);
		} else {
			super.doPost(request, response);
		}
	}

	/**
	 * 交给Scheduler定位处理
	 */
	protected void work(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		try {
			// 交给Scheduler定位处理
			_scheduler.schedule(request, response);
		} catch (Throwable e) {
			// 异常处理
			LOG.error("request scheduling error", e);
			// The error page is written only while the response is uncommitted, since partial
			// output from the scheduler cannot be replaced.
			if (!response.isCommitted()) {
				ServletOutputStream out = response.getOutputStream();
				out.print("<html><body>Request scheduling error,detail see log.</body></html>");
			}
		}
	}

}
