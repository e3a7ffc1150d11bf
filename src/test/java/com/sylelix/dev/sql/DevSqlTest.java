/*
 * Integration tests that run against the live test database and share its tables and the static
 * ConnectionDefinition.ACTIVED. The source table devt_src is created once before all tests, and
 * every table the tests create is dropped before and after the class. One test walks a connection
 * definition through registering, activating, reading metadata, scripting a table copy and an XML
 * round trip. The next maps a table to an entity class and a bean class to a new table, answering
 * the rebuild prompts from a queue. The last edits an entity class's properties through
 * SQLEntityPropertyArray and counts the change events.
 */
package com.sylelix.dev.sql;

import static org.junit.Assert.*;

import com.sylelix.beans.GenericEventWrapper;
import com.sylelix.dev.DevException;
import com.sylelix.facet.ConfirmDialog;
import com.sylelix.facet.SelectionDialog;
import com.sylelix.io.FileResource;
import com.sylelix.sql.Database;
import com.sylelix.sql.JConnectionFactory;
import com.sylelix.sql.JDataSource;
import com.sylelix.sql.RegistryDataSourceLocator;
import com.sylelix.sql.Table;
import com.sylelix.testutil.TestDB;
import com.sylelix.xdo.sql.SQLEntityClass;
import com.sylelix.xdo.sql.SQLEntityProperty;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ConnectionDefinition and SQLEntityClassUtil on the MariaDB test server. The URL asks the driver to
 * call itself MySQL, which is how DBProducts knows MariaDB ("MySql5").
 */
public class DevSqlTest {

	/**
	 * JUnit creates a fresh directory for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Appends the option with '?' when the test URL has no query part yet, otherwise with '&', so
	 * an existing query string is kept intact.
	 */
	private static String url() {
		return TestDB.url() + (TestDB.url().indexOf('?') < 0 ? "?" : "&") + "useMysqlMetadata=true";
	}

	/**
	 * Runs the statements in order on one connection and one statement; the first failure throws
	 * and skips the rest, and try-with-resources closes both either way.
	 */
	private static void sql(String... statements) throws Exception {
		try (Connection c = TestDB.connect(); Statement st = c.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		// Dropping first keeps leftovers of an aborted earlier run from making the create fail;
		// DEVBEAN and DEVBEAN1 are the tables the entity test creates.
		sql("drop table if exists devt_src", "drop table if exists DEVBEAN", "drop table if exists DEVBEAN1",
			"create table devt_src (id int primary key, name varchar(20) not null, amount decimal(8,2))");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		sql("drop table if exists devt_src", "drop table if exists DEVBEAN", "drop table if exists DEVBEAN1");
		// ACTIVED is static, so clearing it keeps an active definition from leaking into later
		// test classes.
		ConnectionDefinition.ACTIVED = null;
	}

	private static ConnectionDefinition definition(String name) {
		ConnectionDefinition cd = new ConnectionDefinition();
		cd.setName(name);
		cd.setDbidentifier("MySql5");
		cd.setHost("127.0.0.1");
		cd.setDatabaseName("sylelix");
		ConnectionDefinition.dbidentifierChanged(cd);
		return cd;
	}

	@Test
	public void connectionDefinitionRegistersConnectsAndListsTheTables() throws Throwable {
		ConnectionDefinition cd = definition("devt_conn");
		assertEquals("3306", cd.getPort());
		assertEquals("jdbc:mysql://127.0.0.1:3306/sylelix", cd.getUrl());
		// The derived URL is replaced by the test server's real URL and credentials before
		// anything connects.
		cd.setDriver(TestDB.DRIVER);
		cd.setUrl(url());
		cd.setUsername(TestDB.user());
		cd.setPassword(TestDB.password());
		cd.setSchema(null);
		final List<String> events = new ArrayList<String>();
		cd.addListener(new ConnectionDefinitionListener() {
			public void registered(ConnectionDefinition p) { events.add("registered"); }
			public void deregistered(ConnectionDefinition p) { events.add("deregistered"); }
			public void activated(ConnectionDefinition p) { events.add("activated"); }
			public void inactivated(ConnectionDefinition p) { events.add("inactivated"); }
		});

		// Activating an unregistered definition must fail with exactly this message.
		try {
			cd.switchActivate();
			fail();
		} catch (DevException e) {
			assertEquals("The connection is not registered; register it first.", e.getLocalizedMessage());
		}
		// switchRegister toggles: this call registers, and the call in finally deregisters even
		// when an assertion inside fails.
		cd.switchRegister();
		try {
			assertTrue(cd.registered());
			// switchActivate toggles too: the first call sets ACTIVED to cd and the second clears
			// it, giving the activated and inactivated events.
			cd.switchActivate();
			assertSame(cd, ConnectionDefinition.ACTIVED);
			cd.switchActivate();
			assertNull(ConnectionDefinition.ACTIVED);

			DatabaseInformation info = cd.databaseInformation();
			assertTrue(info.getKeywords().length > 0);
			assertNotNull(info.getFeature());

			// A one-element array lets the anonymous dialog hand the offered names back out, since
			// it can only capture effectively final locals.
			final String[][] offered = new String[1][];
			File dir = tmp.newFolder("dup");
			// The dialog always picks devt_src; the generated script is expected as script.txt in
			// dir.
			cd.duplicateScript(new SelectionDialog() {
				public void setSelections(String[] items) { offered[0] = items; }
				public String[] show() { return new String[] {"devt_src"}; }
			}, dir.getPath());
			assertTrue(Arrays.asList(offered[0]).contains("devt_src"));
			assertTrue(new File(dir, "script.txt").exists());

			assertTrue(cd.availableProperties().contains("[name]"));

			File saved = tmp.newFile("conn.xml");
			cd.save(new FileResource(saved));
			// The XML round trip must keep at least the URL and the name.
			ConnectionDefinition back = ConnectionDefinition.load(new FileResource(saved));
			assertEquals(cd.getUrl(), back.getUrl());
			assertEquals("devt_conn", back.getName());
		} finally {
			cd.switchRegister();
		}
		assertFalse(cd.registered());
		// The exact list shows that each toggle fired one event, in call order.
		assertEquals(Arrays.asList("registered", "activated", "inactivated", "deregistered"), events);
	}

	@Test
	public void sqlEntityClassUtilMapsTablesAndClassesAndCreatesTheTable() throws Throwable {
		Table table;
		// Table metadata comes through a separate raw connection that is closed before the mapping
		// work begins.
		try (Connection c = java.sql.DriverManager.getConnection(url(), TestDB.user(), TestDB.password())) {
			Database db = new Database(c);
			db.makePrimaryKeyCache(null);
			table = db.parseEntity(null, "devt_src");
		}
		// The properties follow the columns in order: id comes back primary, the NOT NULL varchar
		// name becomes a non-nullable String, and each property's declarer is the table name.
		SQLEntityClass sec = SQLEntityClassUtil.tableToSQLEntityClass(table);
		SQLEntityClassUtil.columnToProperty(sec);
		SQLEntityProperty[] props = (SQLEntityProperty[]) sec.getProperties();
		assertEquals("devt_src", sec.getObjectName());
		assertEquals(3, props.length);
		assertEquals("id", props[0].getPropertyName());
		assertTrue(props[0].isPrimary());
		assertFalse(props[1].isNullable());
		assertEquals(String.class, props[1].getPropertyType());
		assertEquals("devt_src", props[2].getFieldDeclarer());

		File file = new File(tmp.getRoot(), "devt_src.table_");
		SQLEntityClassUtil.save(sec, new FileResource(file));
		SQLEntityClass loaded = SQLEntityClassUtil.load(new FileResource(file));
		assertEquals("devt_src", loaded.getObjectName());
		assertEquals("name", ((SQLEntityProperty) loaded.getProperties()[1]).getFieldName());

		SQLEntityClass bean = SQLEntityClassUtil.classToSQLEntityClass(DevBean.class.getName());
		SQLEntityClassUtil.propertyToColumn(bean);
		// The table name comes from the bean class, DevBean giving DEVBEAN.
		assertEquals("DEVBEAN", bean.getObjectName());
		JConnectionFactory factory = new JConnectionFactory();
		factory.setDriver(TestDB.DRIVER);
		factory.setUrl(url());
		factory.setUsername(TestDB.user());
		factory.setPassword(TestDB.password());
		// Registering under devt_util lets RegistryDataSourceLocator hand out a JDataSource; the
		// finally block deregisters it so the name does not outlive the test.
		RegistryDataSourceLocator.register(factory, "devt_util");
		try {
			JDataSource ds = RegistryDataSourceLocator.getJDataSource("devt_util");
			// A null dialog on a missing table simply creates it; the inserted row then shows
			// whether later calls keep or replace the table.
			assertTrue(SQLEntityClassUtil.createDatabaseEntity(bean, "MySql5", ds, null));
			sql("insert into DEVBEAN (ID, TITLE) values (1, 'kept?')");

			// an existing table is rebuilt only when the user agrees; declining the rename drops it
			final LinkedList<Boolean> answers = new LinkedList<Boolean>(Arrays.asList(false, true, false));
			// Each prompt takes the next queued answer; removeFirst throws on an empty queue, so
			// the queue also limits how many prompts may come.
			ConfirmDialog dialog = (title, message) -> answers.removeFirst();
			// The first call gets false and declines the rebuild. The second gets true to rebuild,
			// then false to refuse keeping a renamed copy, so the old table is dropped with its
			// row. The empty queue proves exactly three prompts.
			assertFalse(SQLEntityClassUtil.createDatabaseEntity(bean, "MySql5", ds, dialog));
			assertTrue(SQLEntityClassUtil.createDatabaseEntity(bean, "MySql5", ds, dialog));
			assertTrue(answers.isEmpty());
			try (Connection c = ds.getConnection(); Statement st = c.createStatement()) {
				java.sql.ResultSet rs = st.executeQuery("select count(*) from DEVBEAN");
				rs.next();
				// A count of 0 shows the rebuilt DEVBEAN started empty.
				assertEquals(0, rs.getInt(1));
				assertTrue(new Database(c).entityExists(null, "DEVBEAN"));
			}

			// agreeing to the rename keeps the old table, rows and all, as DEVBEAN1 (lsRenameTable)
			sql("insert into DEVBEAN (ID, TITLE) values (2, 'kept')");
			// Two true answers: rebuild, and keep the old table under a new name.
			answers.addAll(Arrays.asList(true, true));
			assertTrue(SQLEntityClassUtil.createDatabaseEntity(bean, "MySql5", ds, dialog));
			try (Connection c = ds.getConnection(); Statement st = c.createStatement()) {
				java.sql.ResultSet rs = st.executeQuery("select TITLE from DEVBEAN1");
				assertTrue(rs.next());
				// The row inserted after the last rebuild survives in DEVBEAN1, while a fresh
				// DEVBEAN exists beside it.
				assertEquals("kept", rs.getString(1));
				assertTrue(new Database(c).entityExists(null, "DEVBEAN"));
			}
		} finally {
			RegistryDataSourceLocator.deregister("devt_util");
		}
	}

	@Test
	public void propertyArrayEditsTheEntityClassAndFiresTheChange() throws Exception {
		SQLEntityClass sec = SQLEntityClassUtil.classToSQLEntityClass(DevBean.class.getName());
		GenericEventWrapper wrapper = new GenericEventWrapper();
		final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		wrapper.addPropertyChangeListener(events::add);
		// Passing the wrapper makes each edit fire a property change to events.
		SQLEntityPropertyArray array = new SQLEntityPropertyArray(sec, wrapper);
		// The two elements are the properties for DevBean's id and title.
		assertEquals(2, array.length());

		// newElement only creates a property with DEVBEAN as declarer; insert is what adds it to
		// the entity class.
		SQLEntityProperty added = (SQLEntityProperty) array.newElement();
		assertEquals("DEVBEAN", added.getFieldDeclarer());
		assertTrue(array.insert(2, added));
		assertEquals(3, sec.getProperties().length);
		assertSame(added, sec.getProperties()[2]);
		// A plain property has no image; one appears once it is primary or once it is
		// non-nullable.
		assertNull(array.getImage(2));
		added.setPrimary(true);
		assertNotNull(array.getImage(2));
		added.setPrimary(false);
		added.setNullable(false);
		assertNotNull(array.getImage(2));

		assertTrue(array.swap(0, 2));
		assertTrue(array.remove(0));
		assertEquals(2, sec.getProperties().length);
		// Insert, swap and remove each fired one event, and the last carries the entity class's
		// current property array as its new value.
		assertEquals(3, events.size());
		assertSame(sec.getProperties(), events.get(2).getNewValue());
	}
}
