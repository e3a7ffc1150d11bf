/*
 * Runs the web application in Jetty from a temporary copy of src/main/webapp and checks its jobs
 * over real HTTP requests. start() turns the broker off through a LocalSystem property, hooks a
 * log4j appender that gathers messages into LOG and drops the code_dept table. It then copies the
 * webapp, checks that startup fails without orcus_web.xml, and adds the test's Responser plus an
 * in-memory LDAP server, a GreenMail server and their configurators before starting for real.
 * Tests call the servlets through request(), which never follows redirects, so a refused request
 * shows up as a Location header. stop() shuts everything down, checks that the application
 * released its manager, session thread and registry entries, then deletes the copy.
 */
package com.sylelix.mast;

import static org.junit.Assert.*;

import com.sylelix.cache.CustomLayout;
import com.sylelix.cache.HttpDataCache;
import com.sylelix.cache.HttpDataCacheActionAdapter;
import com.sylelix.io.FileResource;
import com.sylelix.lang.LocalSystem;
import com.sylelix.mail.MailStorage;
import com.sylelix.mail.javamail.MimeMail;
import com.sylelix.mail.javamail.MimeMailStorage;
import com.sylelix.mail.javamail.RegistryStorePoolLocator;
import com.sylelix.mail.javamail.RegistryTransportPoolLocator;
import com.sylelix.mail.javamail.SyncMailSender;
import com.sylelix.mast.code.AccessStorage;
import com.sylelix.mast.code.Catalog;
import com.sylelix.mast.code.CodeLibrary;
import com.sylelix.mast.code.FactoryAssign;
import com.sylelix.mast.code.GenericCatalogs;
import com.sylelix.mast.code.HTMLCombo;
import com.sylelix.mast.code.Item;
import com.sylelix.mast.code.ItemAlreadyExistException;
import com.sylelix.mast.code.LdapStorageFactory;
import com.sylelix.mast.code.RegistryCodeLibraryLocator;
import com.sylelix.mast.code.ToHtmlStyle;
import com.sylelix.mast.code.TreeItems;
import com.sylelix.mast.config.Configurator;
import com.sylelix.mast.config.Configurators;
import com.sylelix.mast.config.LDAPConfigurator;
import com.sylelix.mast.config.MailStoreConfigurator;
import com.sylelix.mast.config.MailTransportConfigurator;
import com.sylelix.mast.config.Manager;
import com.sylelix.mast.config.PropertiesConfigurator;
import com.sylelix.mast.security.ACL;
import com.sylelix.mast.security.ACLStorage;
import com.sylelix.mast.security.AddrControl;
import com.sylelix.mast.security.AddrSpan;
import com.sylelix.mast.security.Credentials;
import com.sylelix.mast.security.RegistryACLLocator;
import com.sylelix.mast.security.RegistryAddrControlLocator;
import com.sylelix.mast.security.RegistryCredentialsLocator;
import com.sylelix.mast.security.Role;
import com.sylelix.mast.security.RuntimeIdentityLocator;
import com.sylelix.mast.security.RuntimeRoleLocator;
import com.sylelix.mast.servlet.AuthenticationCodeImageServlet;
import com.sylelix.mast.servlet.CodeSelector;
import com.sylelix.mast.servlet.InitializationServlet;
import com.sylelix.mast.servlet.TimeSelector;
import com.sylelix.mast.session.GenericSession;
import com.sylelix.mast.session.SessionManager;
import com.sylelix.mast.session.SessionUtil;
import com.sylelix.mast.upload.FileFactory;
import com.sylelix.mast.upload.ProgressMonitor;
import com.sylelix.mast.upload.UploadedFile;
import com.sylelix.mast.upload.Uploader;
import com.sylelix.mast.upload.UploaderII;
import com.sylelix.naming.ldap.RegistryLdapContextPoolLocator;
import com.sylelix.testutil.TestDB;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.WebConnectionWrapper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts src/main/webapp under Jetty on 127.0.0.1 and runs each job of the web application
 * through HTTP requests. The webapp runs on the test class path (parent loader first), so the test
 * reaches the same registries as the application. Needs the MariaDB of TestDB (catalog code_dept).
 */
public class WebAppTest {
	/**
	 * Synchronized because Jetty's request threads log while tests read; logged() also locks it
	 * while iterating, as a synchronized list needs for iteration.
	 */
	static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());
	static Server server;
	static String base;
	static Path dir;
	static InMemoryDirectoryServer ldap;
	static GreenMail mail;
	/**
	 * The broker property's value before start, put back by stop.
	 */
	static String brokerDisable;

	/** The test's own Responser (alias "t"), added to the copied schedule. */
	public static class Actions implements Responser {
		/**
		 * login reads these two fields, which take the values of the request's user and password
		 * parameters, as the login calls show.
		 */
		private String user, password;
		public void setUser(String user) { this.user = user; }
		public String getUser() { return user; }
		public void setPassword(String password) { this.password = password; }
		public String getPassword() { return password; }

		public void login(Context ctx) throws Exception {
			// The credentials, the ACL, the code library and the pools are all found by name in
			// registries filled while the application starts.
			Credentials cr = new RegistryCredentialsLocator("credentials").getCredentials();
			if (!cr.authenticate(user, password)) {
				ctx.getResponse().getWriter().print("denied");
				return;
			}
			RegistryACLLocator acl = new RegistryACLLocator("acl");
			GenericSession s = new GenericSession();
			s.setUserid(user);
			s.init(ctx.getRequest());
			s.setIdentityLocator(new RuntimeIdentityLocator(acl));
			// The role locator gets the role the ACL allocates to this user, for example "clerk"
			// for the user the security test logs in.
			s.setRoleLocator(new RuntimeRoleLocator(acl, acl.getACL().getAllocations().getItems().getProperty(user)));
			SessionManager.getDefault().putSession(s);
			// The session id goes out both as a cookie and, below, as a parameter string that the
			// security test appends to a URL instead of the cookie.
			SessionUtil.makeCookie(s, ctx.getResponse());
			ctx.getResponse().getWriter().print(SessionUtil.makeParameter(s.getSessionid()));
		}

		public void selectors(Context ctx) throws IOException {
			ctx.getResponse().setContentType("text/html; charset=UTF-8");
			PrintWriter out = ctx.getResponse().getWriter();
			out.print(ToHtmlStyle.CSS + ToHtmlStyle.JS);
			// The code combo starts at key 2 and the time combo at 20010203; comboScriptsSelect
			// clicks through exactly this page.
			out.print(new CodeSelector("code", new RegistryCodeLibraryLocator("codelib")).toCombo("sex", "sx", "2", 100, 120, 200));
			out.print(new TimeSelector().toCombo(2000, 2002, 3, "tm", "20010203"));
		}

		public void forward(Context ctx) throws Exception {
			// With no Referer the request goes to index.html; otherwise it goes back to the
			// referring page with this request's parameters.
			if (ctx.getReferer() == null)
				ctx.dispatch("/index.html");
			else
				ctx.dispatchRequester();
		}

		public void bom(Context ctx) throws IOException {
			ctx.getResponse().setContentType("text/html");
			OutputStream out = ctx.getResponse().getOutputStream();
			// The UTF-8 byte order mark is written twice, at the head and in the middle, so the
			// filter test can see which marks survive.
			byte[] bom = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
			out.write(bom);
			out.write("<html>a".getBytes());
			out.write(bom);
			out.write("b</html>".getBytes());
		}

		public void upload(Context ctx) throws Exception {
			// The folder comes in through a system property set in startWebApp, which the webapp
			// can read because it runs in the same JVM.
			final File to = new File(System.getProperty("webapptest.upload"));
			ProgressMonitor pm = new ProgressMonitor();
			Uploader u = new Uploader();
			u.setBaseDir(to.getPath());
			u.setListener(pm);
			UploadedFile[] fs = u.upload(ctx.getRequest());
			// Answers the count, the original name, the stored path and the monitor's exponent,
			// split by spaces; the upload test splits them and expects 100 for the exponent.
			ctx.getResponse().getWriter().print(fs.length + " " + fs[0].getOriginName() + " " + fs[0].getRealPath() + " " + pm.getExponent());
		}

		public void upload2(Context ctx) throws Exception {
			final File to = new File(System.getProperty("webapptest.upload"));
			UploaderII u = new UploaderII();
			u.setFileFactory(new FileFactory() {
				public File create(int index, String originName) {
					// Names each stored file from its index and original name, so file 0 named
					// note.txt becomes ii-0-note.txt.
					return new File(to, "ii-" + index + "-" + originName);
				}
			});
			UploadedFile[] fs = u.upload(ctx.getRequest());
			ctx.getResponse().getWriter().print(fs[0].getRealPath());
		}

		public void authcode(Context ctx) throws IOException {
			// Reads the code that the image servlet put into the HTTP session, so the request has
			// to carry that session's cookie.
			ctx.getResponse().getWriter().print(ctx.getRequest().getSession().getAttribute(AuthenticationCodeImageServlet.NAME));
		}

		/** A cache of three beans, its refresh action answering within the request. */
		public void cache(Context ctx) throws IOException {
			HttpDataCache cache = new HttpDataCache();
			cache.setAction(new HttpDataCacheActionAdapter() {
				public boolean refresh(HttpDataCache c, Context cx) throws IOException {
					// Three beans with distinct user values; sorting on "user" orders them
					// alphabetically, and two records per page gives two pages.
					c.setAll(new Object[] {new Actions().named("carol"), new Actions().named("alice"), new Actions().named("bob")});
					c.sort("user");
					c.setPaging(true);
					c.setRecordsPerPage(2);
					// Written before anything else, so the response body starts with "refreshed ".
					cx.getResponse().getWriter().print("refreshed ");
					return true;
				}
			});
			cache.refresh(ctx);
			PrintWriter out = ctx.getResponse().getWriter();
			// For three records at two per page the count is 2; the first record is the
			// alphabetically first user, and the search finds the middle one at index 1.
			out.print(cache.computPageCount() + " " + ((Actions) cache.currentPageRecords()[0]).user
				+ " " + cache.search(new String[] {"user"}, new Actions().named("bob")));
			cache.nextPage();
			// The second page holds only the third record of the sorted order.
			out.print(" " + ((Actions) cache.currentPageRecords()[0]).user);
			// the layout follows the beans' properties and keeps its own order
			cache.setLayout(new CustomLayout());
			out.print(" " + String.join(",", cache.displayable()));
			cache.getLayout().swap(0, 1);
			out.print(" " + String.join(",", cache.displayable()));
		}

		/**
		 * Sets the user on this bean and returns it, so that beans can be built inside one
		 * expression.
		 */
		private Actions named(String user) {
			this.user = user;
			return this;
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		logging();
		startWebApp();
	}

	static void logging() {
		// The old value is saved here so stop can restore it after the run.
		brokerDisable = LocalSystem.getProperty("com.sylelix.broker.disable", "");
		LocalSystem.setProperty("com.sylelix.broker.disable", "true");
		Logger.getRootLogger().addAppender(APPENDER);
	}

	static final AppenderSkeleton APPENDER = new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				// Each event becomes its message plus the class and message of every cause, so
				// tests can look for exception names in LOG.
				LOG.add(e.getRenderedMessage() + (e.getThrowableInformation() == null ? "" : " " + rootMessage(e.getThrowableInformation().getThrowable())));
			}
			public void close() {}
			public boolean requiresLayout() { return false; }
		};

	static void startWebApp() throws Exception {
		try (Connection c = TestDB.connect()) {
			// Drops code_dept so no rows from a previous run remain.
			c.createStatement().execute("drop table if exists code_dept");
		}
		dir = Files.createTempDirectory("webapp");
		// Every change below goes into the copy, leaving src/main/webapp as it is.
		copy(new File("src/main/webapp").toPath(), dir);
		File upload = dir.resolve("uploads").toFile();
		upload.mkdirs();
		System.setProperty("webapptest.upload", upload.getPath());

		// without orcus_web.xml the application does not start
		Path wi = dir.resolve("WEB-INF");
		// The config file is moved away and startServer must throw; the expected text is looked
		// for anywhere in the cause chain.
		Files.move(wi.resolve("orcus_web.xml"), wi.resolve("orcus_web.xml.bak"));
		try {
			startServer();
			fail("started without orcus_web.xml");
		} catch (Exception e) {
			assertTrue(String.valueOf(rootMessage(e)), rootMessage(e).contains("Config file WEB-INF/orcus_web.xml not found."));
			// The failed start leaves a server object that is stopped here before startServer
			// makes a new one.
			server.stop();
		}
		// The file is put back before the second, real start.
		Files.move(wi.resolve("orcus_web.xml.bak"), wi.resolve("orcus_web.xml"));

		FileResource sf = new FileResource(wi.resolve("schedule.xml").toFile());
		Schedule s = new ScheduleFile().read(sf);
		// Maps alias "t" to Actions and writes the schedule back before the server reads it.
		s.addResponserMapping(new ResponserMapping("t", Actions.class.getName()));
		new ScheduleFile().write(s, sf);
		addLdapAndMail(wi);
		startServer();
		// The appender sees this startup message only because it was added to the root logger
		// before startServer.
		assertTrue(LOG.toString(), LOG.contains("Application is started"));
	}

	/**
	 * The loopback LDAP and mail servers, their configurators (LDAP first: the code library reads
	 * the catalog "ldapcat" through it) and that catalog, added to the copied files.
	 */
	static void addLdapAndMail(Path wi) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
		// Schema checking is off, so entries of the class code_catalogs are accepted without
		// defining it.
		config.setSchema(null);
		// Port 0 takes a free port, which getListenPort gives back for the LDAP URL below.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default", InetAddress.getByName("127.0.0.1"), 0, null));
		ldap = new InMemoryDirectoryServer(config);
		ldap.startListening();
		ldap.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
		ldap.add("dn: cn=codes,dc=example,dc=com", "objectClass: top", "objectClass: code_catalogs", "cn: codes");
		// The mail configurators below set a host but no port, so the servers listen on the
		// standard ports of 127.0.0.1.
		mail = new GreenMail(new ServerSetup[] {new ServerSetup(25, "127.0.0.1", "smtp"), new ServerSetup(143, "127.0.0.1", "imap")});
		mail.start();
		mail.setUser("bob@example.com", "bob", "secret");

		FileResource or = new FileResource(wi.resolve("orcus_web.xml").toFile());
		Configurators cs = Configurators.read(or);
		LDAPConfigurator lc = new LDAPConfigurator();
		lc.setName("ldap");
		lc.setUrl("ldap://127.0.0.1:" + ldap.getListenPort() + "/dc=example,dc=com");
		lc.setUsername("cn=Directory Manager");
		lc.setPassword("secret");
		lc.setMax(2);
		MailTransportConfigurator mt = new MailTransportConfigurator();
		mt.setName("mt");
		mt.setHost("127.0.0.1");
		mt.setProtocol("smtp");
		mt.setUsername("alice");
		mt.setMax(2);
		MailStoreConfigurator ms = new MailStoreConfigurator();
		ms.setName("ms");
		ms.setHost("127.0.0.1");
		ms.setProtocol("imap");
		ms.setAuthenticate(true);
		ms.setUsername("bob");
		ms.setPassword("secret");
		ms.setMax(2);
		List<Configurator> items = new ArrayList<Configurator>();
		items.add(lc);
		items.add(mt);
		items.add(ms);
		// The three new configurators are put at the head, ahead of every configurator already in
		// the file.
		Collections.addAll(items, cs.getItems());
		cs.setItems(items.toArray(new Configurator[0]));
		cs.write(or);

		FileResource cr = new FileResource(wi.resolve("codes/catalogs.xml").toFile());
		GenericCatalogs gc = GenericCatalogs.init(cr);
		Catalog lcat = new Catalog();
		lcat.setCatalogid("ldapcat");
		lcat.setName("LDAP");
		List<Catalog> cats = new ArrayList<Catalog>();
		Collections.addAll(cats, gc.getCatalogs());
		cats.add(lcat);
		gc.setCatalogs(cats.toArray(new Catalog[0]));
		LdapStorageFactory lf = new LdapStorageFactory();
		lf.setBaseDN("cn=codes");
		lf.setLdapContextPoolLocator(new RegistryLdapContextPoolLocator("ldap"));
		// Catalog "ldapcat" is stored in LDAP under cn=codes through the pool registered as
		// "ldap"; ldapCatalogAndMailPools checks the entry it writes there.
		gc.addAssignment(new FactoryAssign(lf, "ldapcat"));
		gc.store(cr);
	}

	static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; base is then built from the port actually
		// bound.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext ctx = new WebAppContext(dir.toString(), "/app");
		ctx.setParentLoaderPriority(true);
		// Makes a failed start of the webapp throw out of server.start(), which the missing-config
		// check in startWebApp relies on.
		ctx.setThrowUnavailableOnStartupException(true);
		server.setHandler(ctx);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/app/";
	}

	@AfterClass
	public static void stop() throws Exception {
		// Each one is checked for null because start may have failed before it was created.
		if (server != null)
			server.stop();
		if (ldap != null)
			ldap.shutDown(true);
		if (mail != null)
			mail.stop();
		Logger.getRootLogger().removeAppender(APPENDER);
		LocalSystem.setProperty("com.sylelix.broker.disable", brokerDisable);
		// stopping the application stops its configurators
		assertTrue(LOG.contains("Application is stoped"));
		// The manager field is cleared when the application stops.
		assertNull(InitializationServlet.MANAGER);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("Orcus Session Manager".equals(t.getName())) {
				// Waits up to 5 seconds for each thread with that name, then requires that it has
				// ended.
				t.join(5000);
				assertFalse("session manager thread still runs", t.isAlive());
			}
		}
		try {
			new RegistryCodeLibraryLocator("codelib").getCodeLibrary();
			fail("code library still registered");
		} catch (MastException expected) {
		}
		try (Stream<Path> w = Files.walk(dir)) {
			// Reverse order visits children before their directory, so every directory is already
			// empty when it is deleted.
			w.sorted(Collections.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	@Test
	public void configuratorsSaveAndLoad() throws Exception {
		Manager m = InitializationServlet.MANAGER;
		assertTrue(m.started());
		// The count includes the three configurators added by addLdapAndMail.
		assertEquals(12, m.size());
		PropertiesConfigurator pc = (PropertiesConfigurator) m.getConfigurators(PropertiesConfigurator.class)[0];
		pc.getProperties().setProperty("app.title", "Changed");
		// save writes this one configurator's state to orcus_web.xml; load then reads it back over
		// the unsaved "Lost".
		m.save(pc.getGlobalid());
		assertTrue(read(dir.resolve("WEB-INF/orcus_web.xml")).contains("<value>Changed</value>"));
		pc.getProperties().setProperty("app.title", "Lost");
		m.load(pc.getGlobalid());
		assertEquals("Changed", pc.getProperties().getProperty("app.title"));
	}

	@Test
	public void dispatch() throws Exception {
		assertEquals("<html><body>Hello, World</body></html>", get("mast?lom_resper=hello&lom_meth=hello&name=World").body);
		// An unknown responser and an unknown method both answer with the scheduling error page,
		// and each logs its exception's name.
		assertTrue(get("mast?lom_resper=nobody&lom_meth=hello").body.contains("Request scheduling error"));
		assertTrue(logged("NoSuchResponserException"));
		assertTrue(get("mast?lom_resper=hello&lom_meth=nomethod").body.contains("Request scheduling error"));
		assertTrue(logged("NoSuchResponseMethodException"));
	}

	@Test
	public void contextDispatchForwards() throws Exception {
		// With no Referer the forward serves index.html, so the body equals the source file.
		assertEquals(read(Path.of("src/main/webapp/index.html")), get("mast?lom_resper=t&lom_meth=forward").body);
		// back to the Referer's page, here the code servlet, with this request's parameters
		String back = request("mast?lom_resper=t&lom_meth=forward&meth=showcombo&catalog=sex&inp=sx", "GET", null, null, "Referer: " + base + "code?x=1").body;
		// The code servlet answered with this request's meth, catalog and inp, not the "x=1" of
		// the Referer.
		assertTrue(back, back.contains("key=\"2\" title=\"Female\""));
	}

	@Test
	public void dispatchRequesterRefusesRefererOutsideContext() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + "mast?lom_resper=t&lom_meth=forward").openConnection();
		// The Referer is the server root, outside "/app/", so the request is refused with 403.
		c.setRequestProperty("Referer", base.substring(0, base.length() - "app/".length()));
		assertEquals(HttpURLConnection.HTTP_FORBIDDEN, c.getResponseCode());
	}

	@Test
	public void comboScriptsSelect() throws Exception {
		try (WebClient wc = new WebClient()) {
			// browsers run the pages' <script language="JScript">, HtmlUnit only language="JavaScript"
			new WebConnectionWrapper(wc) {
				public WebResponse getResponse(WebRequest r) throws IOException {
					WebResponse w = super.getResponse(r);
					// Each response is rebuilt with the script language changed and status 200.
					byte[] b = w.getContentAsString().replace("\"JScript\"", "\"JavaScript\"").getBytes(w.getContentCharset());
					return new WebResponse(new WebResponseData(b, 200, "OK", w.getResponseHeaders()), r, 0);
				}
			};
			HtmlPage p = wc.getPage(base + "mast?lom_resper=t&lom_meth=selectors");
			// The trigger opens the combo in a frame; clicking key 1 sets the hidden value and the
			// info field, then hides the drop-down.
			p.getHtmlElementById("sx___trigger").click();
			HtmlPage combo = (HtmlPage) p.getFrames().get(0).getEnclosedPage();
			((HtmlElement) combo.getFirstByXPath("//a[@key='1']")).click();
			assertEquals("1", p.getHtmlElementById("sx").getAttribute("value"));
			assertEquals("Male", ((HtmlInput) p.getHtmlElementById("sx___info")).getValue());
			assertFalse(p.getHtmlElementById("sx___dropdown").isDisplayed());
			// a hidden item takes no click: the month's trigger opens its drop-down
			((HtmlElement) p.getFirstByXPath("//input[@id='tm___month']/following-sibling::a[1]")).click();
			((HtmlElement) p.getFirstByXPath("//div[@id='tm___month___dropdown']//a[@key='05']")).click();
			// Choosing month 05 turns 20010203 into 20010503, keeping the year and the day.
			assertEquals("20010503", p.getHtmlElementById("tm").getAttribute("value"));
		}
	}

	@Test
	public void encodingFilterDecodesForm() throws Exception {
		// The form carries UTF-8 bytes in percent form, and the greeting matches only if the
		// filter decodes them as UTF-8.
		Http r = request("mast", "POST", "application/x-www-form-urlencoded", "lom_resper=hello&lom_meth=hello&name=%E4%B8%AD%E5%9B%BD".getBytes(), null);
		assertEquals("<html><body>Hello, 中国</body></html>", r.body);
	}

	@Test
	public void headBlockFilterDropsByteOrderMarks() throws Exception {
		Http ff = request("mast?lom_resper=t&lom_meth=bom", "GET", null, null, "User-Agent: Mozilla/5.0 Firefox/99");
		// For this agent both marks are removed.
		assertEquals("<html>ab</html>", ff.body);
		// other browsers keep a mark at the very head
		Http other = request("mast?lom_resper=t&lom_meth=bom", "GET", null, null, "User-Agent: Other");
		assertEquals("\uFEFF<html>ab</html>", other.body);
	}

	@Test
	public void codeTables() throws Exception {
		String flat = get("code?meth=showcombo&catalog=sex&inp=sx").body;
		assertTrue(flat, flat.contains("key=\"2\" title=\"Female\""));
		String tree = get("code?meth=showcombo&catalog=region&inp=rg").body;
		// region is a tree catalog: item 1102 shows its parent's text joined by "/", and the lists
		// of lower levels start collapsed.
		assertTrue(tree, tree.contains("key=\"1102\" title=\"Beijing/Xicheng\""));
		assertTrue(tree, tree.contains("<ul id=u1 class=unexpanded>"));
		assertTrue(get("code?meth=showcombo&catalog=yesno&inp=yn").body.contains("key=\"0\" title=\"No\""));
		assertTrue(get("code?meth=showbox&catalog=sex&inp=sx").body.contains("meth=showcombo"));

		CodeLibrary lib = new RegistryCodeLibraryLocator("codelib").getCodeLibrary();
		assertEquals("Beijing/Dongcheng", lib.findItemByCode("region", "1101").getComposite());
		assertEquals(2, lib.getItems("region").getChildren("11", true).length);
		assertEquals("Beijing", lib.getItems("region").getParent("1102", true)[0].getInfo());
		// An unknown catalog gives the shared INVALID_ITEM rather than null or an exception.
		assertSame(Item.INVALID_ITEM, lib.findItemByCode("nocatalog", "1"));

		// SQLStorage on MariaDB, and the XML catalog written back to its file
		assertTrue(lib.addItem("code_dept", item("D1", "Sales", "1")));
		assertTrue(get("code?meth=showcombo&catalog=code_dept&inp=d").body.contains("title=\"Sales\""));
		assertTrue(lib.addItem("sex", item("9", "Unknown", "9")));
		// An item added to an XML catalog is written back to that catalog's file at once.
		assertTrue(read(dir.resolve("WEB-INF/codes/sex.xml")).contains("<info>Unknown</info>"));
		try {
			// A second item with code 9 is refused with ItemAlreadyExistException.
			lib.addItem("sex", item("9", "Again", "9"));
			fail();
		} catch (ItemAlreadyExistException expected) {
		}
		// Removal matches by code, so an item with only the code set is enough.
		assertTrue(lib.removeItem("sex", item("9", null, null)));
		// yesno refuses additions by returning false instead of throwing.
		assertFalse(lib.addItem("yesno", item("x", "x", "x")));

		// AccessStorage through the ODBC stand-in
		AccessStorage acc = new AccessStorage(dir.resolve("codes.mdb").toFile(), "code_acc");
		// The table starts empty in the fresh copy.
		assertEquals(0, acc.load().length);
		assertTrue(acc.add(item("A", "Alpha", "1")));
		assertEquals("Alpha", acc.load()[0].getInfo());

		String page = get("mast?lom_resper=t&lom_meth=selectors").body;
		assertTrue(page, page.contains("sx___root") && page.contains("Female"));
		assertTrue(page, page.contains("tm___year"));
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			// HTMLCombo.main prints to System.out, which is swapped for buf here and restored in
			// finally.
			HTMLCombo.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertTrue(buf.toString().contains("time___year"));
	}

	@Test
	public void oneLayerTree() {
		Catalog c = new Catalog();
		// One level only, so every item is at the top of the tree.
		c.setHiberarchy(new int[] {1});
		c.setSelectable(new boolean[] {true});
		assertEquals("One", new TreeItems(c, new Item[] {item("1", "One", "1")}).getTop()[0].getItem().getComposite());
	}

	@Test
	public void ldapCatalogAndMailPools() throws Exception {
		CodeLibrary lib = new RegistryCodeLibraryLocator("codelib").getCodeLibrary();
		// LDAP takes no empty attribute, and LdapStorage writes every field
		Item li = item("L1", "Ldap item", "1");
		li.setNote("-"); li.setGroups("-"); li.setComposite("-"); li.setHint("-");
		li.setLink("-"); li.setResv1("-"); li.setResv2("-"); li.setResv3("-");
		assertTrue(lib.addItem("ldapcat", li));
		assertTrue(get("code?meth=showcombo&catalog=ldapcat&inp=l").body.contains("key=\"L1\" title=\"Ldap item\""));
		// The entry's DN puts the item's code under its catalog, under the base DN set in
		// addLdapAndMail.
		assertNotNull(ldap.getEntry("cn=L1,cn=ldapcat,cn=codes,dc=example,dc=com"));

		MimeMail m = new MimeMail();
		m.setCharset("UTF-8");
		m.setFrom("alice@example.com");
		m.setTo("bob@example.com");
		m.setSubject("from the web app");
		m.setBody("hi");
		SyncMailSender sender = new SyncMailSender(new RegistryTransportPoolLocator("mt"));
		sender.send(m);
		sender.close();
		assertTrue(mail.waitForIncomingEmail(5000, 1));
		// Both pools come from the registry, under the names the added configurators gave them.
		MailStorage storage = new MimeMailStorage(new RegistryStorePoolLocator("ms").getStorePool());
		assertEquals(1, storage.getMessages(MailStorage.INBOX).size());
		storage.close();
	}

	@Test
	public void securityFiltersAndSession() throws Exception {
		// lom_oper is left empty so each request appends "view" or "delete".
		String secured = "secure/mast?lom_resper=hello&lom_meth=hello&name=A&lom_resr=orders&lom_oper=";
		// without a session
		assertTrue(request(secured + "view", "GET", null, null, null).location.endsWith("/app/error.html"));
		assertEquals("denied", get("mast?lom_resper=t&lom_meth=login&user=alice&password=wrong").body);
		Http login = get("mast?lom_resper=t&lom_meth=login&user=alice&password=secret");
		assertTrue(login.body.startsWith("_o_s_i_="));
		String cookie = "Cookie: " + login.cookie;
		assertEquals("<html><body>Hello, A</body></html>", request(secured + "view", "GET", null, null, cookie).body);
		// the identity grants delete, the role (Control/Function) does not
		assertTrue(request(secured + "delete", "GET", null, null, cookie).location.endsWith("/app/error.html"));
		// the session id as a BASE64 parameter instead of the cookie
		assertEquals("<html><body>Hello, A</body></html>", get(secured + "view&" + login.body).body);

		AddrControl ac = RegistryAddrControlLocator.lookup("addrcontrol");
		AddrSpan local = new AddrSpan();
		local.setStart("127.0.0.1");
		local.setEnd("127.0.0.1");
		// The loopback address is blacklisted only around this one request; the finally block
		// removes it so later tests are not refused.
		ac.addBlackListItem(local);
		try {
			assertTrue(request("mast?lom_resper=hello&lom_meth=hello", "GET", null, null, null).location.endsWith("/app/error.html"));
		} finally {
			ac.removeBlackListItem(local);
		}
		assertFalse(ac.checkAddress("10.1.1.1"));
		assertTrue(ac.checkAddress("127.0.0.2"));

		// the ACL read by the configurator, written and read back
		ACL acl = RegistryACLLocator.lookup("acl");
		Role clerk = acl.getRoles().findRoleById("clerk");
		assertTrue(clerk.findControlById("orders", true).granted("view", true));
		assertFalse(clerk.findControlById("orders", true).granted("delete", true));
		// The ACL is written to a new folder of its own inside the temporary copy and read back
		// from there.
		Path copy = Files.createDirectory(dir.resolve("aclcopy"));
		new ACLStorage(new FileResource(copy.toFile())).write(acl);
		ACL back = new ACLStorage(new FileResource(copy.toFile())).read();
		assertEquals("clerk", back.getAllocations().getItems().getProperty("alice"));
		assertEquals("app", back.getAllocations().target());
		assertEquals("Delete", back.getIdentity().findResById("orders", true).operationOf("delete").getText());
		assertEquals(-1, back.getRoles().findRoleById("clerk").findControlById("orders", true).getFunctions()[1].getFlag());
	}

	@Test
	public void upload() throws Exception {
		String b = "----b0undary";
		// One file part between boundary lines, the boundary being the same as in the Content-Type
		// header.
		byte[] body = ("--" + b + "\r\nContent-Disposition: form-data; name=\"f\"; filename=\"note.txt\"\r\n"
			+ "Content-Type: text/plain\r\n\r\nuploaded text\r\n--" + b + "--\r\n").getBytes();
		String[] r = request("mast?lom_resper=t&lom_meth=upload", "POST", "multipart/form-data; boundary=" + b, body, null).body.split(" ");
		assertEquals(LOG.toString(), "1", r[0]);
		assertEquals("note.txt", r[1]);
		assertEquals("uploaded text", read(new File(r[2]).toPath()));
		assertEquals("100", r[3]);
		String p = request("mast?lom_resper=t&lom_meth=upload2", "POST", "multipart/form-data; boundary=" + b, body, null).body;
		// UploaderII stored the file under the name its FileFactory built from index 0.
		assertTrue(p, p.endsWith("ii-0-note.txt"));
		assertEquals("uploaded text", read(new File(p).toPath()));
	}

	@Test
	public void authenticationCodeImage() throws Exception {
		// a first visit, without a session
		HttpURLConnection c = (HttpURLConnection) new URL(base + "authcode").openConnection();
		assertEquals("image/jpeg", c.getContentType());
		byte[] img = readAll(c.getInputStream());
		// A JPEG stream always starts with the bytes FF D8.
		assertEquals((byte) 0xFF, img[0]);
		assertEquals((byte) 0xD8, img[1]);
		// The servlet started a new session; its name=value part is sent back so that authcode
		// reads the same session.
		String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
		String code = request("mast?lom_resper=t&lom_meth=authcode", "GET", null, null, "Cookie: " + cookie).body;
		// The test expects exactly six lowercase letters.
		assertTrue(code, code.matches("[a-z]{6}"));
	}

	@Test
	public void cache() throws Exception {
		// Matches the trace in Actions.cache: the refresh output, two pages, the first user,
		// search index 1, the second page's user and both layout orders.
		assertEquals("refreshed 2 alice 1 carol password,user user,password", get("mast?lom_resper=t&lom_meth=cache").body);
	}

	static Item item(String code, String info, String seq) {
		Item i = new Item();
		i.setCode(code);
		i.setInfo(info);
		i.setSequence(seq);
		return i;
	}

	static boolean logged(String text) {
		// A synchronized list must be locked by hand while iterating, since Jetty threads may add
		// entries at the same time.
		synchronized (LOG) {
			for (String s : LOG)
				if (s.contains(text))
					return true;
		}
		return false;
	}

	static class Http {
		String body, location, cookie;
	}

	static Http get(String path) throws IOException {
		return request(path, "GET", null, null, null);
	}

	/**
	 * header is one "Name: value" line, split at the first colon with the following space skipped,
	 * so "Cookie: a=b" sends header Cookie with value a=b.
	 */
	static Http request(String path, String method, String type, byte[] body, String header) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		// Redirects are not followed, so a redirect's Location header stays readable.
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod(method);
		if (header != null)
			c.setRequestProperty(header.substring(0, header.indexOf(':')), header.substring(header.indexOf(':') + 2));
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			c.getOutputStream().write(body);
		}
		Http r = new Http();
		// HttpURLConnection throws on statuses of 400 and above here, so this is used only for
		// requests expected to succeed or redirect.
		r.body = new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
		// An absent header becomes the string "null", so endsWith checks simply fail instead of
		// throwing.
		r.location = String.valueOf(c.getHeaderField("Location"));
		String sc = c.getHeaderField("Set-Cookie");
		// Only the name=value part before the first ";" is kept, ready to send back in a Cookie
		// header.
		r.cookie = sc == null ? null : sc.split(";")[0];
		return r;
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	static String read(Path p) throws IOException {
		return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
	}

	static String rootMessage(Throwable t) {
		StringBuilder s = new StringBuilder();
		// Walks from the outermost exception to the last cause, adding "class: message|" for each.
		for (; t != null; t = t.getCause())
			s.append(t.getClass().getName()).append(": ").append(t.getMessage()).append('|');
		return s.toString();
	}

	static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> w = Files.walk(from)) {
			// Files.walk visits a directory before its contents, so each target directory exists
			// before files are copied into it.
			for (Path p : (Iterable<Path>) w::iterator) {
				// Resolves by string, giving the same relative place under "to" for each path.
				Path t = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(t);
				else
					Files.copy(p, t);
			}
		}
	}
}
