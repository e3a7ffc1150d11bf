/*
 * Builds the object-relational Mapping that the xdo tests share and gives them raw SQL access to
 * the test database. An entity class maps Person onto three columns. A relation class for
 * Membership carries create, exists and remove operations as script text that runs JDBC statements
 * against XDO_MEMBER. A rendering class for PersonCard carries a load script that builds a label
 * from the card's person. Locator hands out a MariaDB DataSource built from TestDB settings, while
 * exec and count open their own connections for setup and checks.
 */
package com.sylelix.xdo.sql;

import com.sylelix.sql.DataSourceLocator;
import com.sylelix.testutil.TestDB;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.mariadb.jdbc.MariaDbDataSource;

/**
 * The mapping the xdo tests share (Person in table XDO_PERSON, the Membership relation kept in
 * XDO_MEMBER, the PersonCard rendering) and a locator of the test database.
 */
public class XDOTestSupport {

	/**
	 * Locator reports this value as the identifier of the database behind its data source.
	 */
	public static final String DBID = "MySql5";

	public static class Locator implements DataSourceLocator {
		public String getDatabaseIdentifier() {
			return DBID;
		}

		/**
		 * Each call builds a new data source from TestDB's url, user and password. The
		 * constructor's checked SQLException is rethrown unchecked because this method declares no
		 * exceptions.
		 */
		public DataSource getDataSource() {
			try {
				MariaDbDataSource ds = new MariaDbDataSource(TestDB.url());
				ds.setUser(TestDB.user());
				ds.setPassword(TestDB.password());
				return ds;
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Every property built here is declared by XDO_PERSON, and nullable is the inverse of primary.
	 * So ID is the non-nullable key, while NAME and AGE may be null.
	 */
	static SQLEntityProperty prop(String name, Class type, String field, String fieldType, int size, boolean primary) {
		SQLEntityProperty p = new SQLEntityProperty();
		p.setPropertyName(name);
		p.setPropertyType(type);
		p.setFieldName(field);
		p.setFieldType(fieldType);
		p.setDisplaySize(size);
		p.setPrimary(primary);
		p.setNullable(!primary);
		p.setFieldDeclarer("XDO_PERSON");
		return p;
	}

	public static SQLEntityClass personClass() {
		SQLEntityClass ec = new SQLEntityClass();
		ec.setClassName(Person.class.getName());
		ec.setTitle("人员");
		ec.setObjectName("XDO_PERSON");
		ec.setObjectType(SQLEntityClass.TABLE);
		ec.setProperties(new SQLEntityProperty[] {
			prop("id", int.class, "ID", "INT", 11, true),
			prop("name", String.class, "NAME", "VAR_CHARS", 40, false),
			prop("age", int.class, "AGE", "INT", 11, false)
		});
		return ec;
	}

	static SQLRelationClass membershipClass() {
		SQLRelationClass rc = new SQLRelationClass();
		rc.setClassName(Membership.class.getName());
		// The create, exists and remove scripts each start by taking the connection of
		// relation.manager()'s current transaction. Their statements therefore go through that
		// connection.
		String conn = "conn = relation.manager().getTransaction().getConnection();\n";
		rc.setCreateScript(conn
			+ "ps = conn.prepareStatement(\"insert into XDO_MEMBER(PERSON_ID, GROUP_NAME) values(?, ?)\");\n"
			+ "ps.setInt(1, bean.getPersonId()); ps.setString(2, bean.getGroupName()); ps.executeUpdate(); ps.close();");
		// Sets result to whether any row matches both personId and groupName. For example, a count
		// of 2 still gives true.
		rc.setExistsScript(conn
			+ "ps = conn.prepareStatement(\"select count(*) from XDO_MEMBER where PERSON_ID = ? and GROUP_NAME = ?\");\n"
			+ "ps.setInt(1, bean.getPersonId()); ps.setString(2, bean.getGroupName());\n"
			+ "rs = ps.executeQuery(); rs.next(); result = rs.getInt(1) > 0; ps.close();");
		// Deletes by PERSON_ID alone, so removing one membership removes every group row held for
		// that person.
		rc.setRemoveScript(conn
			+ "ps = conn.prepareStatement(\"delete from XDO_MEMBER where PERSON_ID = ?\");\n"
			+ "ps.setInt(1, bean.getPersonId()); ps.executeUpdate(); ps.close();");
		// This script only throws, so Memberships can be created, checked and removed but not
		// stored.
		rc.setStoreScript("throw new IllegalStateException(\"no store\");");
		SQLRelationProperty p1 = new SQLRelationProperty();
		p1.setPropertyName("personId");
		// Relation properties name their types as strings, whereas entity properties take Class
		// objects.
		p1.setPropertyType("int");
		SQLRelationProperty p2 = new SQLRelationProperty();
		p2.setPropertyName("groupName");
		p2.setPropertyType("java.lang.String");
		rc.setProperties(new SQLRelationProperty[] {p1, p2});
		return rc;
	}

	static SQLRenderingClass cardClass() {
		SQLRenderingClass rc = new SQLRenderingClass();
		rc.setClassName(PersonCard.class.getName());
		// Reads the primary person property. A person named A aged 30 gives the label "A/30".
		rc.setLoadScript("bean.setLabel(bean.getPerson().getName() + \"/\" + bean.getPerson().getAge());");
		SQLRenderingProperty p1 = new SQLRenderingProperty();
		p1.setPropertyName("person");
		p1.setPropertyType(Person.class.getName());
		p1.setPrimary(true);
		SQLRenderingProperty p2 = new SQLRenderingProperty();
		p2.setPropertyName("label");
		p2.setPropertyType("java.lang.String");
		rc.setProperties(new SQLRenderingProperty[] {p1, p2});
		return rc;
	}

	static Mapping mapping() {
		Mapping m = new Mapping();
		m.addEntityClass(personClass());
		m.addRelationClass(membershipClass());
		m.addRenderingClass(cardClass());
		return m;
	}

	/** Runs the statements in order; with quiet set, failing ones (a drop of a missing table) are skipped. */
	public static void exec(boolean quiet, String... sqls) throws SQLException {
		// Each call opens its own connection and closes it in finally, even when a statement
		// throws.
		Connection c = TestDB.connect();
		try {
			Statement st = c.createStatement();
			for (String sql : sqls) {
				try {
					st.execute(sql);
				} catch (SQLException e) {
					// Without quiet, the first failure is rethrown and the statements after it are
					// not run.
					if (!quiet)
						throw e;
				}
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Returns the int in the first column of the first row. The query, such as a select count(*),
	 * must yield a row.
	 */
	public static int count(String sql) throws SQLException {
		Connection c = TestDB.connect();
		try {
			java.sql.ResultSet rs = c.createStatement().executeQuery(sql);
			rs.next();
			return rs.getInt(1);
		} finally {
			c.close();
		}
	}
}
