/*
 * Runs the persistence manager against the test database. Before each test, setUp writes the
 * XDOTestSupport mapping to an XML file, builds a factory from it and recreates XDO_PERSON from
 * the Person class alongside a plain XDO_MEMBER table. It then inserts Alice 30, Bob 17 and Anna
 * 20, the rows every expected count below relies on. Tests work through the entity, relation and
 * rendering wrappers the manager makes, through its transaction, and through the statement
 * builders directly. tearDown closes the manager, destroys the factory and drops the view and both
 * tables.
 */
package com.sylelix.xdo.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sylelix.beans.dyna.DynaBean;
import com.sylelix.io.FileResource;
import com.sylelix.transaction.Transaction;
import com.sylelix.transaction.sql.SQLTransaction;
import com.sylelix.xdo.Entity;
import com.sylelix.xdo.PersistenceManager;

import java.io.File;
import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Entities, relations and renderings through an SQLPersistenceManager whose factory read an XML
 * mapping, on the test database.
 */
public class SQLPersistenceManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SQLPersistenceManagerFactory factory;
	/**
	 * Replaced in transactionHandsOutOneConnectionUntilClosed after that test closes it, so
	 * tearDown always has an open manager to close.
	 */
	private PersistenceManager pm;

	@Before
	public void setUp() throws Exception {
		File file = tmp.newFile("mapping.xml");
		XMLMappingFile mf = new XMLMappingFile();
		mf.setResource(new FileResource(file));
		mf.write(XDOTestSupport.mapping());
		factory = new SQLPersistenceManagerFactory(new FileResource(file), new XDOTestSupport.Locator());

		SQLEntityClass ec = factory.getMapping().findEntityClassByClassName(Person.class.getName());
		// Leftovers from an earlier run are cleared first, with the view listed before XDO_PERSON,
		// which it reads.
		XDOTestSupport.exec(true, "drop view XDO_ADULT", "drop table XDO_PERSON", "drop table XDO_MEMBER");
		XDOTestSupport.exec(false, ScriptBuilder.forCreate(ec, XDOTestSupport.DBID),
			"create table XDO_MEMBER(PERSON_ID int, GROUP_NAME varchar(20))");
		pm = factory.createManager();
		// The rows go in through the manager itself, so every test also exercises create.
		create(1, "Alice", 30);
		create(2, "Bob", 17);
		create(3, "Anna", 20);
	}

	@After
	public void tearDown() throws Exception {
		pm.close();
		factory.destroy();
		XDOTestSupport.exec(true, "drop view XDO_ADULT", "drop table XDO_PERSON", "drop table XDO_MEMBER");
	}

	private void create(int id, String name, int age) throws Exception {
		pm.makeEntity(new Person(id, name, age)).create();
	}

	private Person load(int id) throws Exception {
		Person p = new Person();
		p.setId(id);
		// load fills the given bean from the row with its key and reports whether one was found;
		// null here means no such row.
		return pm.makeEntity(p).load() ? p : null;
	}

	/** The person class as a composite of XDO_PERSON P joined with XDO_MEMBER M. */
	private static SQLEntityClass compositePersonClass() {
		// Starts from the plain class. The COMPOSITE type, the FROM list, the join condition and
		// the P alias on every field make the builders write columns as P.ID, P.NAME and so on.
		SQLEntityClass comp = XDOTestSupport.personClass();
		comp.setObjectType(SQLEntityClass.COMPOSITE);
		comp.getAppendix().setProperty(SQLEntityClass.APPENDIX_FROM, "XDO_PERSON P, XDO_MEMBER M");
		comp.getAppendix().setProperty(SQLEntityClass.APPENDIX_CONDITION, "P.ID = M.PERSON_ID");
		for (int i = 0; i < comp.getProperties().length; i++)
			((SQLEntityProperty) comp.getProperties()[i]).setFieldDeclarerAlias("P");
		return comp;
	}

	@Test
	public void mappingReadFromXml() throws Exception {
		SQLEntityClass ec = (SQLEntityClass) pm.getEntityClass(Person.class.getName());
		SQLEntityProperty id = (SQLEntityProperty) ec.findByFieldName("ID");
		assertEquals("id", id.getPropertyName());
		assertEquals(int.class, id.getPropertyType());
		assertTrue(id.isPrimary());
		assertEquals(40, ((SQLEntityProperty) ec.findByPropertyName("name")).getDisplaySize());
		assertEquals("人员", ec.getTitle());
		assertEquals("XDO_PERSON", ec.getObjectName());
		assertTrue(factory.getMapping().findRelationClassByClassName(Membership.class.getName()).getCreateScript()
			.indexOf("insert into XDO_MEMBER") > 0);
		assertEquals(Person.class.getName(), ((SQLRenderingClass) pm.getRenderingClass(PersonCard.class.getName()))
			.primaryProperty().getPropertyType());
	}

	@Test
	public void createFindByKeyAndByExpression() throws Exception {
		assertEquals("Alice", load(1).getName());
		assertEquals(null, load(9));
		assertTrue(pm.makeEntity(load(2)).exists());

		// && joins conditions and ## matches a LIKE pattern. Bob at 17 fails the age test, and age
		// desc puts Alice (30) before Anna (20).
		Object[] found = pm.makeEntity(new Person()).find("age >= 18 && name ## 'A%'", "age desc", false);
		// The result array is typed with the query bean's own class.
		assertTrue(found instanceof Person[]);
		assertEquals(2, found.length);
		assertEquals("Alice", ((Person) found[0]).getName());
		assertEquals("Anna", ((Person) found[1]).getName());

		// a parameter taken from the query bean, and only some properties read
		Person q = new Person();
		q.setAge(18);
		// age.? binds the query bean's age, 18, as a parameter. Only name is read, so Bob's age
		// stays at the default 0.
		found = pm.makeEntity(q).find("age < age.?", "name", false, new String[] {"name"});
		assertEquals(1, found.length);
		assertEquals("Bob", ((Person) found[0]).getName());
		assertEquals(0, ((Person) found[0]).getAge());

		// The two trailing numbers skip one row of the id order and take one, so ids 1, 2, 3 give
		// Bob.
		found = pm.makeEntity(new Person()).find(null, "id", false, null, 1, 1);
		assertEquals(1, found.length);
		assertEquals("Bob", ((Person) found[0]).getName());

		Entity e = pm.makeEntity(new Person());
		assertEquals(2, e.count("age >= 18", false));
		// 30 + 17 + 20 = 67, and setScale(0) drops any fractional scale the database returns so
		// BigDecimal.equals can match.
		assertEquals(new BigDecimal(67), e.sum(new String[] {"age"}, null)[0].setScale(0));
		// All three names are set, so the maximum age is Alice's 30.
		assertEquals(30, e.max(new String[] {"age"}, "name != null")[0].intValue());
		// Property names come back in mapping order.
		assertArrayEquals(new String[] {"id", "name", "age"}, e.properties());
	}

	@Test
	public void distinctCountOfTable() throws Exception {
		// Two adults, and their rows differ, so DISTINCT still counts 2.
		assertEquals(2, pm.makeEntity(new Person()).count("age >= 18", true));
	}

	@Test
	public void siblingNestedCallsInCondition() throws Exception {
		// Calls nested as sibling arguments: for Alice, upper gives ALICE and lower(trim) gives
		// alice.
		Object[] found = pm.makeEntity(new Person()).find("concat(upper(name), lower(trim(name))) == 'ALICEalice'", null, false);
		assertEquals(1, found.length);
		assertEquals("Alice", ((Person) found[0]).getName());
	}

	@Test
	public void badExpressionsAreRejected() throws Exception {
		Entity e = pm.makeEntity(new Person());
		try {
			// An unknown property is rejected with an ExpressionException that names it.
			e.find("nosuch == 1", null, false);
			fail();
		} catch (ExpressionException x) {
			assertTrue(x.getMessage().indexOf("nosuch") >= 0);
		}
		try {
			// An order direction other than asc or desc is rejected.
			e.find(null, "age sideways", false);
			fail();
		} catch (ExpressionException x) {
		}
		try {
			// A comparison missing its right side is rejected.
			e.find("age >", null, false);
			fail();
		} catch (ExpressionException x) {
		}
	}

	@Test
	public void transactionRollsBackAndCommits() throws Exception {
		Transaction tx = pm.getTransaction();
		Person alice = load(1);

		tx.begin();
		alice.setAge(31);
		assertTrue(pm.makeEntity(alice).store());
		assertTrue(pm.makeEntity(load(2)).remove());
		// Of the names starting with A, only Anna (20) is under 30; Alice is excluded at both 30
		// and the pending 31.
		assertEquals(1, pm.makeEntity(new Person()).update("age = age + 1", "name ## 'A%' && age < 30"));
		// other connections do not see the pending work
		assertEquals(3, XDOTestSupport.count("select count(*) from XDO_PERSON"));
		// After the rollback Alice is back to 30, Anna to 20, and Bob's row is present again.
		tx.rollback();

		assertEquals(30, load(1).getAge());
		assertEquals(20, load(3).getAge());
		assertEquals("Bob", load(2).getName());

		tx.begin();
		alice.setName("Alicia");
		// Only the name column is written. The bean still holds 31 from before the rollback, yet
		// the stored age stays 30.
		pm.makeEntity(alice).store(new String[] {"name"});
		// Removes Bob, the only person under 18.
		assertEquals(1, pm.makeEntity(new Person()).delete("age < 18"));
		tx.commit();
		assertEquals("Alicia", load(1).getName());
		assertEquals(30, load(1).getAge());
		assertEquals(2, XDOTestSupport.count("select count(*) from XDO_PERSON"));

		try {
			// A second commit with no begin throws ESQLException.
			tx.commit();
			fail();
		} catch (com.sylelix.sql.ESQLException x) {
		}
		assertFalse(pm.isClosed());
		pm.close();
		assertTrue(pm.isClosed());
	}

	@Test
	public void relationScriptsUseTheTransactionConnection() throws Exception {
		Membership m = new Membership();
		m.setPersonId(1);
		m.setGroupName("chess");
		assertFalse(pm.makeRelation(m).exists());
		// The create script inserts into XDO_MEMBER. No transaction was begun, so the count on a
		// separate connection already sees the row.
		pm.makeRelation(m).create();
		assertTrue(pm.makeRelation(m).exists());
		assertEquals(1, XDOTestSupport.count("select count(*) from XDO_MEMBER"));
		try {
			// Store on this relation fails with a ScriptTargetException wrapping
			// IllegalStateException.
			pm.makeRelation(m).store();
			fail();
		} catch (ScriptTargetException x) {
			assertTrue(x.getCause() instanceof IllegalStateException);
		}
		pm.makeRelation(m).remove();
		assertFalse(pm.makeRelation(m).exists());

		SQLRelationClass rc = (SQLRelationClass) pm.getRelationClass(Membership.class.getName());
		// The relation class is the one makeRelation uses, so the new script applies to the next
		// call; a script that cannot be evaluated raises ScriptEvalException carrying its text.
		rc.setCreateScript("this is not java");
		try {
			pm.makeRelation(m).create();
			fail();
		} catch (ScriptEvalException x) {
			assertEquals("this is not java", x.getMessage());
		}
	}

	@Test
	public void renderingFindsEntitiesAndLoadsEach() throws Exception {
		PersonCard q = new PersonCard();
		// The person set here is the query for the entity find. Each found card then gets its
		// label as name/age, so sorting by name gives Alice/30 then Anna/20.
		q.setPerson(new Person());
		Object[] cards = pm.makeRendering(q).find("age >= 18", "name", false);
		assertTrue(cards instanceof PersonCard[]);
		assertEquals(2, cards.length);
		assertEquals("Alice/30", ((PersonCard) cards[0]).getLabel());
		assertEquals("Anna/20", ((PersonCard) cards[1]).getLabel());
		try {
			// With no person set, find throws PrimaryPropertyNotSetException.
			pm.makeRendering(new PersonCard()).find(null, null, false);
			fail();
		} catch (PrimaryPropertyNotSetException x) {
		}
	}

	@Test
	public void dynaBeansForMappedClasses() throws Exception {
		SQLEntityClass ec = XDOTestSupport.personClass();
		// A class name with no Java class behind it, added to this manager's live mapping; the
		// dyna bean is built from the mapped properties.
		ec.setClassName("virtual.Person");
		((SQLPersistenceManager) pm).mapping().addEntityClass(ec);
		DynaBean bean = pm.createDynaBean("virtual.Person");
		assertTrue(bean.has("age"));
		bean.set("name", "Eve");
		assertEquals("Eve", bean.get("name"));
	}

	@Test
	public void viewAndCompositeStatements() throws Exception {
		SQLEntityClass view = XDOTestSupport.personClass();
		view.setObjectName("XDO_ADULT");
		view.setObjectType(SQLEntityClass.VIEW);
		// For a VIEW, forCreate uses this script from the appendix.
		view.getAppendix().setProperty(SQLEntityClass.APPENDIX_SCRIPT,
			"create view XDO_ADULT as select ID, NAME, AGE from XDO_PERSON where AGE >= 18");
		for (int i = 0; i < view.getProperties().length; i++)
			((SQLEntityProperty) view.getProperties()[i]).setPrimary(false);
		XDOTestSupport.exec(false, ScriptBuilder.forCreate(view, XDOTestSupport.DBID));
		assertEquals("DROP VIEW XDO_ADULT", ScriptBuilder.forDrop(view));

		// a view without a key matches on all its fields
		EntityStatement load = EntityStatementBuilderFactory.createStatementBuilder(SQLEntityClass.VIEW, XDOTestSupport.DBID)
			.forLoad("load()", view, null);
		// Inputs follow the property order: id, name, age.
		assertEquals("select ID, NAME, AGE from XDO_ADULT where ID = ? and NAME = ? and AGE = ?", load.getSql());
		assertArrayEquals(new String[] {"id", "name", "age"}, load.getInputs());

		Mapping m = new Mapping();
		m.addEntityClass(view);
		// A manager over a mapping that holds only the view. Sorting by age gives Anna (20), then
		// Alice (30), and exists finds Alice through all three fields.
		SQLPersistenceManager vpm = new SQLPersistenceManager(m, new XDOTestSupport.Locator());
		try {
			Object[] adults = vpm.makeEntity(new Person()).find(null, "age", false);
			assertEquals(2, adults.length);
			assertEquals("Anna", ((Person) adults[0]).getName());
			assertTrue(vpm.makeEntity(adults[1]).exists());
		} finally {
			vpm.close();
		}

		SQLEntityClass comp = compositePersonClass();
		// A composite has nothing to create, so the script is empty, while the builder's forCreate
		// throws.
		assertEquals("", ScriptBuilder.forCreate(comp, XDOTestSupport.DBID));
		EntityStatementBuilder cb = EntityStatementBuilderFactory.createStatementBuilder(SQLEntityClass.COMPOSITE, XDOTestSupport.DBID);
		EntityStatement find = cb.forFind("find", comp, "age > 18", "name desc", false, new String[] {"name"});
		// The condition and the join are each parenthesised and joined with and; only NAME is
		// selected because of the property list.
		assertEquals("select P.NAME from XDO_PERSON P, XDO_MEMBER M where (P.AGE > 18 ) and ( P.ID = M.PERSON_ID ) order by P.NAME desc",
			find.getSql());
		try {
			cb.forCreate("create()", comp);
			fail();
		} catch (StatementException x) {
		}
		try {
			// An object type with no builder, such as SYNONYM, is rejected.
			EntityStatementBuilderFactory.createStatementBuilder("SYNONYM", XDOTestSupport.DBID);
			fail();
		} catch (StatementException x) {
		}

		// Anna (3) and Bob (2) join the group. Only Anna is 18 or over, and the unfiltered count
		// over the join is 2.
		XDOTestSupport.exec(false, "insert into XDO_MEMBER values(3, 'chess')", "insert into XDO_MEMBER values(2, 'chess')");
		m = new Mapping();
		m.addEntityClass(comp);
		SQLPersistenceManager cpm = new SQLPersistenceManager(m, new XDOTestSupport.Locator());
		try {
			Object[] members = cpm.makeEntity(new Person()).find("age >= 18", "name", false);
			assertEquals(1, members.length);
			assertEquals("Anna", ((Person) members[0]).getName());
			assertEquals(2, cpm.makeEntity(new Person()).count(null, false));
		} finally {
			cpm.close();
		}
	}

	@Test
	public void distinctCountOfComposite() throws Exception {
		SQLEntityClass comp = compositePersonClass();
		// Anna has two memberships, so the join holds her row twice; the distinct count gives 1.
		XDOTestSupport.exec(false, "insert into XDO_MEMBER values(3, 'chess')", "insert into XDO_MEMBER values(3, 'go')");
		EntityStatement count = EntityStatementBuilderFactory.createStatementBuilder(SQLEntityClass.COMPOSITE, XDOTestSupport.DBID)
			.forCount("count", comp, null, true);
		assertEquals(1, XDOTestSupport.count(count.getSql()));
	}

	@Test
	public void transactionHandsOutOneConnectionUntilClosed() throws Exception {
		SQLTransaction tx = (SQLTransaction) pm.getTransaction();
		// Repeated calls return the same connection object.
		assertTrue(tx.getConnection() == tx.getConnection());
		tx.begin();
		try {
			// A begin inside an open transaction throws.
			tx.begin();
			fail();
		} catch (com.sylelix.sql.ESQLException x) {
		}
		pm.makeEntity(new Person(4, "Dora", 40)).create();
		pm.close();
		// closing the manager rolled back the pending work
		assertEquals(3, XDOTestSupport.count("select count(*) from XDO_PERSON"));
		// A fresh manager, because tearDown closes pm again.
		pm = factory.createManager();
	}
}
