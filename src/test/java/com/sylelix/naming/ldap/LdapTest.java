/*
 * Runs JLdapContextPool, LdapBase, LdapUtil and the registry-based pool locator against an
 * in-memory UnboundID directory on 127.0.0.1. The server starts once for the class. Before each
 * test it is cleared and reseeded with the base entry and ou=people, and a fresh pool hands out
 * one context. tearDown closes that context and then the pool. LdapBase is driven as start(name,
 * operation), then attribute calls, then executeUpdate or executeQuery, with next and getAttribute
 * reading the results. That per-operation order is what operatorRejectsCallsOfAnotherOperation
 * enforces.
 */
package com.sylelix.naming.ldap;

import static org.junit.Assert.*;

import java.net.InetAddress;

import javax.naming.NameNotFoundException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * Pooled JLdapContexts against an in-memory LDAP server on loopback.
 */
public class LdapTest {
	private static InMemoryDirectoryServer server;
	private static String url;

	private JLdapContextPool pool;
	private LdapContext ctx;

	@BeforeClass
	public static void startServer() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
		// Port 0 lets the system pick a free port. The URL below reads the real port and appends
		// the base DN, so contexts resolve short names such as "ou=people" under it.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default",
				InetAddress.getByName("127.0.0.1"), 0, null));
		server = new InMemoryDirectoryServer(config);
		server.startListening();
		url = "ldap://127.0.0.1:" + server.getListenPort() + "/dc=example,dc=com";
	}

	@AfterClass
	public static void stopServer() {
		server.shutDown(true);
	}

	@Before
	public void setUp() throws Exception {
		// clear removes every entry, the base entry included, so the base is added back before
		// ou=people, which needs its parent to exist.
		server.clear();
		server.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
		server.add("dn: ou=people,dc=example,dc=com", "objectClass: top", "objectClass: organizationalUnit", "ou: people");
		pool = new JLdapContextPool(factory(), "test");
		ctx = pool.getLdapContext();
	}

	@After
	public void tearDown() throws Exception {
		// Closing the pooled context returns it to the pool, as pooledContextGoesBackToPool shows;
		// only then is the pool itself closed.
		ctx.close();
		pool.setClosed(true);
	}

	private static JLdapContextFactory factory() {
		JLdapContextFactory f = new JLdapContextFactory();
		f.setUrl(url);
		f.setUsername("cn=Directory Manager");
		f.setPassword("secret");
		return f;
	}

	/**
	 * cn is given two values through an Object array, which is why the read step below expects a
	 * size of 2.
	 */
	private static void createPerson(LdapBase base, String uid) throws LdapException {
		base.start("uid=" + uid + ",ou=people", LdapBase.CREATE);
		base.addObjectClass("inetOrgPerson");
		base.addObjectClass("top");
		base.addAttribute("uid", uid);
		base.addAttribute("sn", uid.toUpperCase());
		base.addAttribute("cn", new Object[] {uid, "Person " + uid});
		base.executeUpdate();
	}

	@Test
	public void createReadModifySearchDestroy() throws Exception {
		LdapBase base = new LdapBase(ctx);
		createPerson(base, "jdoe");
		assertTrue(base.isExists("uid=jdoe,ou=people"));

		base.start("uid=jdoe,ou=people", LdapBase.MODIFY);
		Attribute cn = base.getAttribute("cn");
		assertEquals(2, cn.size());
		assertTrue(cn.contains("Person jdoe"));
		// getNameInNamespace gives the full DN including the suffix taken from the URL;
		// lower-casing keeps the check independent of the case the server reports.
		assertEquals("uid=jdoe,ou=people,dc=example,dc=com", base.getNameInNamespace().toLowerCase());

		// A new start opens a fresh modify operation; the replace, add and remove are gathered and
		// sent together by executeUpdate.
		base.start("uid=jdoe,ou=people", LdapBase.MODIFY);
		base.replaceAttribute("sn", "Doe");
		base.addAttribute("mail", "jdoe@example.com");
		base.removeAttribute("cn", "Person jdoe");
		base.executeUpdate();

		SearchControls sc = new SearchControls();
		sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
		base.start("ou=people", LdapBase.SEARCH);
		// {0} is filled from the argument array, in the manner of JNDI filter arguments, rather
		// than pasted into the filter text.
		assertTrue(base.executeQuery("(mail={0})", new Object[] {"jdoe@example.com"}, sc));
		assertTrue(base.next());
		// The name comes back relative to the context's base DN, not to the search base
		// "ou=people".
		assertEquals("uid=jdoe,ou=people", base.getName());
		assertEquals("Doe", base.getAttribute("sn").get());
		assertEquals(1, base.getAttribute("cn").size());
		assertFalse(base.next());

		// matching attributes: the one-level search by attribute values
		base.start("ou=people", LdapBase.SEARCH);
		base.addAttribute("sn", "Doe");
		// With no filter string, the attribute added after start serves as the values to match,
		// and the array lists the attributes to return.
		assertTrue(base.executeQuery(new String[] {"uid"}));
		assertTrue(base.next());
		assertEquals("jdoe", base.getAttribute("uid").get());

		// DESTORY deletes the named entry on executeUpdate; the later isExists call shows the
		// operator can still be queried after close.
		base.start("uid=jdoe,ou=people", LdapBase.DESTORY);
		base.executeUpdate();
		base.close();
		assertFalse(base.isExists("uid=jdoe,ou=people"));
	}

	@Test
	public void pooledContextGoesBackToPool() throws Exception {
		// setUp already took one context, so one is allocated and none is free.
		assertEquals(1, pool.getAllocated());
		ctx.close();
		assertEquals(0, pool.getAllocated());
		assertEquals(1, pool.getFree());
		// the same physical connection is handed out again and still works
		ctx = pool.getLdapContext();
		assertEquals(0, pool.getFree());
		assertTrue(new LdapBase(ctx).isExists("ou=people"));
	}

	@Test(expected = NameNotFoundException.class)
	public void pooledContextThrowsNamingErrors() throws Exception {
		ctx.lookup("uid=nobody,ou=people");
	}

	@Test
	public void subtreeSearchNamesItsBaseEntry() throws Exception {
		// The subtree search includes the base entry itself, and its name is given relative to the
		// context base rather than as an empty name.
		String[] found = new LdapUtil(ctx).search("ou=people", "ou", "people", 0);
		assertArrayEquals(new String[] {"ou=people"}, found);
	}

	@Test
	public void pagedSearch() throws Exception {
		LdapBase base = new LdapBase(ctx);
		for (int i = 0; i < 5; i++)
			createPerson(base, "user" + i);

		SearchControls sc = new SearchControls();
		sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
		// A null cookie asks for the first page; each later request passes back the cookie from
		// the previous response.
		byte[] cookie = null;
		int total = 0, pages = 0;
		do {
			base.start("ou=people", LdapBase.SEARCH);
			// With a page size of 2, the five entries arrive as 2, 2 and 1, which gives the three
			// pages asserted at the end.
			base.setRequestControls(new Control[] {new PagedResultsControl(2, cookie, Control.CRITICAL)});
			base.executeQuery("(objectClass=person)", sc);
			int n = 0;
			while (base.next())
				n++;
			assertTrue(n <= 2);
			total += n;
			pages++;
			// Reset before reading the response, so a response without the paging control ends the
			// loop instead of reusing the old cookie.
			cookie = null;
			Control[] rcs = base.getResponseControls();
			for (int i = 0; rcs != null && i < rcs.length; i++)
				if (rcs[i] instanceof PagedResultsResponseControl)
					cookie = ((PagedResultsResponseControl) rcs[i]).getCookie();
		} while (cookie != null && cookie.length > 0);
		base.setRequestControls(null);
		base.close();
		assertEquals(5, total);
		assertEquals(3, pages);
	}

	@Test
	public void operatorRejectsCallsOfAnotherOperation() throws Exception {
		LdapBase base = new LdapBase(ctx);
		base.start("ou=people", LdapBase.CREATE);
		try {
			// next belongs to SEARCH, so calling it during CREATE throws "Invalid invoking...",
			// and the failure also closes the operator.
			base.next();
			fail();
		} catch (LdapException e) {
			assertTrue(e.getMessage().startsWith("Invalid invoking"));
		}
		// the failing call closed the operator
		assertTrue(base.isClosed());
		try {
			// 99 is none of the operation constants, so start rejects it.
			base.start("ou=people", 99);
			fail();
		} catch (LdapException e) {
			assertEquals("Invalid operation parameter", e.getMessage());
		}
		try {
			// Creating over the existing ou=people with only an object class is refused by the
			// server; the catch shows a failed executeUpdate also leaves the operator closed.
			base.start("ou=people", LdapBase.CREATE);
			base.addObjectClass("organizationalUnit");
			base.executeUpdate();
			fail();
		} catch (LdapException e) {
			assertTrue(base.isClosed());
		}
	}

	@Test
	public void ldapUtilUsers() throws Exception {
		LdapUtil util = new LdapUtil(ctx);
		// The four-argument form sets a password; ldapUtilErrors uses the three-argument form
		// without one.
		util.addUser("uid=ann,ou=people", "Smith", "Ann Smith", "pw1");
		assertTrue(util.userExists("ou=people", "ann"));
		assertFalse(util.userExists("ou=people", "bob"));
		// the uid is escaped, so a wildcard matches nothing
		assertFalse(util.userExists("ou=people", "a*"));
		assertTrue(util.userAuthenticate("ou=people", "ann", "pw1"));
		assertFalse(util.userAuthenticate("ou=people", "ann", "wrong"));
		// Expects false for an empty password. In LDAP an empty-password simple bind is an
		// unauthenticated bind, so success would prove nothing.
		assertFalse(util.userAuthenticate("ou=people", "ann", ""));

		util.setPassword("uid=ann,ou=people", "pw2");
		assertTrue(util.userAuthenticate("ou=people", "ann", "pw2"));

		assertTrue(util.contains("uid=ann,ou=people", "cn", "Ann Smith"));
		assertEquals("Smith", util.getAttribute("uid=ann,ou=people", "sn").get());
		// Here the asterisk in "Smi*" acts as a wildcard, unlike the escaped uid passed to
		// userExists.
		String[] found = util.search("ou=people", "sn", "Smi*", 0);
		assertEquals(1, found.length);
		assertEquals("uid=ann,ou=people", found[0]);

		util.remove("uid=ann,ou=people");
		assertFalse(util.userExists("ou=people", "ann"));
	}

	@Test
	public void ldapUtilErrors() throws Exception {
		LdapUtil util = new LdapUtil(ctx);
		util.addUser("uid=ann,ou=people", "Smith", "Ann Smith");
		try {
			util.addUser("uid=ann,ou=people", "Smith", "Ann Smith");
			fail();
		} catch (ObjectAlreadyExistException e) {
			// Each LdapUtil exception in this test carries the offending name, attribute or uid as
			// its message.
			assertEquals("uid=ann,ou=people", e.getMessage());
		}
		try {
			util.contains("uid=ann,ou=people", "mail", "x");
			fail();
		} catch (NoSuchAttributeException e) {
			assertEquals("mail", e.getMessage());
		}
		try {
			util.remove("uid=bob,ou=people");
			fail();
		} catch (NoSuchObjectException e) {
			assertEquals("uid=bob,ou=people", e.getMessage());
		}
		try {
			util.setPassword("uid=bob,ou=people", "x");
			fail();
		} catch (NoSuchObjectException e) {
		}
		try {
			// An unknown uid makes userAuthenticate throw rather than return false.
			util.userAuthenticate("ou=people", "bob", "x");
			fail();
		} catch (NoSuchObjectException e) {
			assertEquals("bob", e.getMessage());
		}
		try {
			util.search("ou=people", "(((", null);
			fail();
		} catch (LdapException e) {
			// A malformed filter must surface as the base LdapException class itself, not one of
			// its subclasses.
			assertSame(LdapException.class, e.getClass());
		}
	}

	@Test
	public void registryLocatorFindsPoolByName() throws Exception {
		// The finally block deregisters again. Because the test passes, deregistering a name
		// already removed must not throw.
		RegistryLdapContextPoolLocator.register(factory(), "ldaptest");
		try {
			JLdapContextPool p = new RegistryLdapContextPoolLocator("ldaptest").getLdapContextPool();
			LdapContext c = RegistryLdapContextPoolLocator.getLdapContext("ldaptest");
			assertTrue(new LdapBase(c).isExists("ou=people"));
			c.close();
			assertEquals(1, p.getFree());
			// Deregistering closes the pool and removes its name, so a new locator for that name
			// then throws LdapException.
			RegistryLdapContextPoolLocator.deregister("ldaptest");
			assertTrue(p.isClosed());
			try {
				new RegistryLdapContextPoolLocator("ldaptest").getLdapContextPool();
				fail();
			} catch (LdapException e) {
			}
		} finally {
			RegistryLdapContextPoolLocator.deregister("ldaptest");
		}
	}

	@Test(expected = com.sylelix.pool.ConstructionException.class)
	public void factoryFailsOnWrongPassword() throws Exception {
		JLdapContextFactory f = factory();
		f.setPassword("wrong");
		// Wrong bind credentials surface from createPoolable as the pool package's
		// ConstructionException.
		f.createPoolable();
	}
}
