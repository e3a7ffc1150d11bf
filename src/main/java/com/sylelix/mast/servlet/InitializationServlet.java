/*
 * Starts the application when the servlet initializes. It records the web root and WEB-INF paths
 * as properties and, the first time only, builds the shared Manager from WEB-INF/orcus_web.xml; it
 * then starts the Manager and gets the default Broker on a background thread. destroy undoes this:
 * it unsets the broker, stops the manager, unsets the session manager and clears MANAGER, so a
 * later init builds a fresh manager.
 */
package com.sylelix.mast.servlet;

import com.sylelix.io.FileUtil;
import com.sylelix.io.Resource;
import com.sylelix.io.WebInfoResource;
import com.sylelix.lang.LocalSystem;
import com.sylelix.lang.LogFactory;
import com.sylelix.mast.config.GenericManager;
import com.sylelix.mast.config.Manager;
import com.sylelix.mast.session.SessionManager;
import com.sylelix.message.Broker;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.logging.Log;

/**
 * 启动Servlet
 */
public class InitializationServlet extends HttpServlet implements Servlet {

	public static Manager MANAGER = null;

	public static Object LOCK = new Object();

	private static Log LOG = LogFactory.getLog(InitializationServlet.class.getName());

	public void init() throws ServletException {
		String root = getServletContext().getRealPath("/");
		String wi = FileUtil.toFile(root, "WEB-INF").getPath();
		// Points the JVM-wide user.dir property at WEB-INF.
		System.setProperty("user.dir", wi);

		LocalSystem.setProperty("com.sylelix.sys.web.rootpath", root);
		LocalSystem.setProperty("com.sylelix.sys.web.webinfopath", wi);

		// LOCK lets only one instance build the Manager. start() runs on every init, even when
		// MANAGER already existed.
		synchronized (LOCK) {
			if (MANAGER == null) {
				Resource res = new WebInfoResource("orcus_web.xml");
				if (!res.exists()) {
					throw new ServletException("Config file WEB-INF/orcus_web.xml not found.");
				}
				try {
					MANAGER = new GenericManager(res);
				} catch (Throwable e) {
					throw new ServletException("Error occured while read WEB-INF/orcus_web.xml", e);
				}
			}

			try {
				MANAGER.start();
				LOG.info("Application is started");
			} catch (Throwable e) {
				throw new ServletException(e);
			}
		}

		try {
			// A separate thread keeps init from waiting on Broker.getDefault(); any failure to
			// start that thread is ignored.
			new Thread(new BrokerStarter()).start();
		} catch (Throwable e) {}

		super.init();
	}

	private class BrokerStarter implements Runnable {
		public void run() {
			Broker.getDefault();
		}
	}

	public void destroy() {

		// Broker failures are ignored so the manager is still stopped below.
		try {
			Broker.unset();
		} catch (Throwable e) {}

		if (MANAGER != null) {
			MANAGER.stop();
			SessionManager.unset();
			MANAGER = null;
			LOG.info("Application is stoped");
		}

		super.destroy();
	}
}
