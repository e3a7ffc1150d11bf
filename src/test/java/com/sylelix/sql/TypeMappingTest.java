/*
 * Checks the lookups between JDBC type codes, their names, unified type names and Java classes. It
 * then writes the type mapping and the product list as XML files in a temporary folder, reads them
 * back and compares them with UnifiedAndSqlMappingBean.DEFAULT and DBProducts.instance(). Finally
 * it checks the one-based offsets, reads and writes of CachedClob and CachedBlob.
 */
package com.sylelix.sql;

import static org.junit.Assert.*;

import com.sylelix.io.FileResource;
import com.sylelix.lang.endec.xml.XMLDecoder;
import com.sylelix.xml.DocumentUtil;

import java.io.File;
import java.io.Reader;
import java.sql.Types;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Type mappings between SQL, unified and Java types, the XML files of the mapping and of the
 * product list, and the cached LOBs.
 */
public class TypeMappingTest {

	/**
	 * A fresh folder for each test, which JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mapsSqlTypeNamesAndCodes() {
		assertEquals("VARCHAR", SQLTypeUtil.getTypeName(Types.VARCHAR));
		assertEquals(Types.DECIMAL, SQLTypeUtil.getType("DECIMAL"));
		// An unknown name maps to Integer.MIN_VALUE, and an unknown code maps to null.
		assertEquals(Integer.MIN_VALUE, SQLTypeUtil.getType("NO_SUCH_TYPE"));
		assertNull(SQLTypeUtil.getTypeName(-12345));
		assertEquals(22, SQLTypeUtil.availableTypes().toOptions().getItems().length);
	}

	@Test
	public void mapsUnifiedAndJavaTypes() {
		// INT maps to the primitive int class, while the LOB types map to the cached LOB classes.
		assertEquals(int.class, UnifiedAndJava.unifiedToJava("INT"));
		assertEquals(CachedClob.class, UnifiedAndJava.unifiedToJava("CLOB"));
		assertEquals("VAR_CHARS", UnifiedAndJava.javaToUnified(String.class));
		// javaToUnified takes either a Class or a class name; an unknown name gives null.
		assertEquals("INT", UnifiedAndJava.javaToUnified("java.lang.Integer"));
		assertEquals("BLOB", UnifiedAndJava.javaToUnified(CachedBlob.class));
		assertNull(UnifiedAndJava.javaToUnified("no.such.Clazz"));

		assertTrue(UnifiedTypes.sizeEditable("VAR_CHARS"));
		assertFalse(UnifiedTypes.sizeEditable("INT"));
		assertTrue(UnifiedTypes.precisionEditable("BIGDECIMAL"));
		assertFalse(UnifiedTypes.precisionEditable("VAR_CHARS"));
		assertEquals(10, UnifiedTypes.defaultSize("DATE"));
		// A null type gives a size of 0 rather than an exception.
		assertEquals(0, UnifiedTypes.defaultSize(null));
	}

	@Test
	public void writesAndReadsTheMappingFile() throws Exception {
		File file = new File(tmp.getRoot(), "mapping.xml");
		// main writes the mapping to the path given as its only argument.
		UnifiedAndSqlMappingBean.main(new String[] {file.getPath()});
		// The file is parsed into a DOM without validation and decoded back into a
		// UnifiedAndSqlMappingBean.
		UnifiedAndSqlMappingBean m = (UnifiedAndSqlMappingBean) new XMLDecoder(
			new DocumentUtil().parse(file, false, null), UnifiedAndSqlMappingBean.class.getName(), null).decode();
		assertEquals(new Integer(Types.INTEGER), m.unifiedToSql("INT"));
		// Several SQL codes can read as one unified name: BIT reads as BOOLEAN and DECIMAL as
		// BIGDECIMAL.
		assertEquals("BOOLEAN", m.sqlToUnified(new Integer(Types.BIT)));
		assertEquals("BIGDECIMAL", m.sqlToUnified(new Integer(Types.DECIMAL)));
		assertEquals(UnifiedAndSqlMappingBean.DEFAULT.getStouItems().length, m.getStouItems().length);
	}

	@Test
	public void readsAndWritesTheProductList() throws Exception {
		DBProducts products = DBProducts.instance();
		// Given a product name and version, find returns a product, here MySql5 for a MariaDB
		// version reported under the name MySQL; with one argument it looks up by identifier,
		// which later also matches mysql5 in lower case.
		assertEquals("MySql5", products.find("MySQL", "10.11.9-MariaDB").getIdentifier());
		assertEquals("SQLServer2005", products.find("Microsoft SQL Server", "9.00.1399").getIdentifier());
		assertEquals(new Integer(8), products.find("DB2v8.0").getUnifiedAndSqlMapping().unifiedToSql("DOUBLE"));
		// For VAR_CHARS with a length of 2, MySql5 computes a field size of 2.
		assertEquals(2, products.find("MySql5").computeFieldSize("VAR_CHARS", 2));
		// the rename statement carries the placeholders its readers replace
		assertTrue(products.find("MySql5").getRenameSql().contains(DBProduct.RENAME_VARS[0]));

		File file = new File(tmp.getRoot(), "products.xml");
		// main writes the whole product list to the given path, and load reads back the same
		// number of products.
		DBProducts.main(new String[] {file.getPath()});
		DBProducts written = DBProducts.load(new FileResource(file));
		assertEquals(products.getProducts().length, written.getProducts().length);
		// SQLServer2000 reads the SQL type FLOAT (6) as DOUBLE, in the written and in the shipped list
		assertEquals("DOUBLE", written.find("SQLServer2000").getUnifiedAndSqlMapping().sqlToUnified(new Integer(Types.FLOAT)));
		assertEquals("DOUBLE", products.find("SQLServer2000").getUnifiedAndSqlMapping().sqlToUnified(new Integer(Types.FLOAT)));
		// A product removed before save is gone after the file is loaded again.
		written.removeProduct("DB2v7.2");
		FileResource copy = new FileResource(new File(tmp.getRoot(), "copy.xml"));
		written.save(copy);
		DBProducts again = DBProducts.load(copy);
		assertNull(again.find("DB2v7.2"));
		assertEquals("jdbc:mysql://{host}:{port}/{databaseName}", again.find("mysql5").getUrlPattern());
		try {
			// Loading a file that does not exist throws ESQLException.
			DBProducts.load(new FileResource(new File(tmp.getRoot(), "missing.xml")));
			fail();
		} catch (ESQLException e) {
		}
	}

	@Test
	public void cachedLobsHoldTheirValue() throws Exception {
		CachedClob clob = new CachedClob("hello world");
		// Positions start at 1: from position 7, five characters of hello world give world.
		Reader r = clob.getCharacterStream(7, 5);
		char[] cs = new char[5];
		assertEquals(5, r.read(cs));
		assertEquals("world", new String(cs));
		// After setString at position 6 the text is the twelve characters hello, world, so the
		// comma comes before the space instead of replacing it; truncate(5) then leaves five
		// characters.
		clob.setString(6, ",");
		assertEquals("hello, world", clob.getSubString(1, 12));
		clob.truncate(5);
		assertEquals(5, clob.length());
		clob.free();

		CachedBlob blob = new CachedBlob(new byte[] {1, 2, 3, 4});
		byte[] two = new byte[2];
		// Offsets start at 1, so two bytes from position 2 are 2 and 3, and the pattern {3, 4} is
		// found at position 3.
		assertEquals(2, blob.getBinaryStream(2, 2).read(two));
		assertArrayEquals(new byte[] {2, 3}, two);
		assertEquals(3, blob.position(new byte[] {3, 4}, 1));
		try {
			// Two bytes from position 4 of a four-byte blob run past the end, so SQLException is
			// thrown.
			blob.getBytes(4, 2);
			fail();
		} catch (java.sql.SQLException e) {
		}
		blob.free();
	}

	@Test
	public void cachedBlobSetBytesOverwritesAtThePosition() throws Exception {
		CachedBlob blob = new CachedBlob(new byte[] {1, 2, 3, 4});
		// setBytes returns the number of bytes written and writes over the bytes at the position,
		// so the length stays 4.
		assertEquals(2, blob.setBytes(1, new byte[] {9, 8}));
		assertArrayEquals(new byte[] {9, 8, 3, 4}, blob.getBytes(1, (int) blob.length()));
	}

	@Test
	public void cachedClobPositionIsOneBased() throws Exception {
		CachedClob clob = new CachedClob("hello world");
		// position returns one-based offsets, and -1 when the text is not found.
		assertEquals(1, clob.position("hello", 1));
		assertEquals(7, clob.position("world", 1));
		assertEquals(-1, clob.position("nope", 1));
	}
}
