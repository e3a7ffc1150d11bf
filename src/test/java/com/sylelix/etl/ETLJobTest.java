/*
 * Runs whole ETL jobs from a SQL table, DBF files, an Excel sheet and an Access table, and checks
 * both the rows they produce and the monitor's messages. Before each test, the tables are dropped
 * and a mapping file is written to a temp folder. The person table is then created, and the shared
 * MappingTableManager singleton gets a table 人名 with two entries. tearDown undoes all three so
 * tests stay independent. run saves and reloads every job as XML before transforming, so each
 * extractor and converter setting is exercised through that round trip too. Failing rows are
 * counted and reported while the remaining rows still load.
 */
package com.sylelix.etl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sylelix.dbf.DBFField;
import com.sylelix.dbf.DBFWriter;
import com.sylelix.dbf.StringArrayToDBF;
import com.sylelix.etl.extract.AccessExtractor;
import com.sylelix.etl.extract.DBFExtractor;
import com.sylelix.etl.extract.ExcelExtractor;
import com.sylelix.etl.extract.SQLExtractor;
import com.sylelix.etl.load.RuntimeLoader;
import com.sylelix.etl.load.XDOLoader;
import com.sylelix.etl.transform.Candidate;
import com.sylelix.etl.transform.Converter;
import com.sylelix.etl.transform.DefaultConverter;
import com.sylelix.etl.transform.GenericTransformer;
import com.sylelix.etl.transform.MappingTable;
import com.sylelix.etl.transform.MappingTableDefine;
import com.sylelix.etl.transform.MappingTableEntry;
import com.sylelix.etl.transform.MappingTableManager;
import com.sylelix.etl.transform.MappingUtil;
import com.sylelix.excel.Sheet;
import com.sylelix.excel.Workbook;
import com.sylelix.excel.WorkbookUtil;
import com.sylelix.io.FileResource;
import com.sylelix.mdb.StringArrayToAcess;
import com.sylelix.testutil.TestDB;
import com.sylelix.xdo.sql.Mapping;
import com.sylelix.xdo.sql.SQLEntityClass;
import com.sylelix.xdo.sql.SQLEntityProperty;
import com.sylelix.xdo.sql.SQLPersistenceManagerFactory;
import com.sylelix.xdo.sql.SQLPersistenceManagerFactoryLocator;
import com.sylelix.xdo.sql.ScriptBuilder;
import com.sylelix.xdo.sql.XDOTestSupport;
import com.sylelix.xdo.sql.XMLMappingFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ETL jobs: each extractor's rows go through a GenericTransformer (copy, mapping table, formula,
 * script, function and revise conversions) into xdo entities of the test mapping (class etl.Person
 * on table XDO_PERSON) or into memory.
 */
public class ETLJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The class name set on the entity class in setUp; the XDO loader finds the entity class by
	 * it.
	 */
	private static final String CLASS = "etl.Person";
	/**
	 * These are dropped before and after each test, so every test starts without rows or tables
	 * from another.
	 */
	private static final String DROPS[] = {"drop table XDO_PERSON", "drop table ETL_SRC", "drop table LS_MAPPINGS", "drop table LS_MAPPING_TABLES"};

	private SQLPersistenceManagerFactory factory;
	private XDOLoader xdo;
	/**
	 * JUnit makes a new instance for each test, so each test reads only its own monitor's
	 * messages.
	 */
	private GenericProgressMonitor monitor = new GenericProgressMonitor();

	@Before
	public void setUp() throws Exception {
		XDOTestSupport.exec(true, DROPS);
		SQLEntityClass ec = XDOTestSupport.personClass();
		ec.setClassName(CLASS);
		((SQLEntityProperty) ec.findByPropertyName("name")).setTitle("姓名");
		Mapping m = new Mapping();
		m.addEntityClass(ec);
		File file = tmp.newFile("mapping.xml");
		XMLMappingFile mf = new XMLMappingFile();
		mf.setResource(new FileResource(file));
		mf.write(m);
		// The factory reads the mapping file written just above, so the write must come first.
		factory = new SQLPersistenceManagerFactory(new FileResource(file), new XDOTestSupport.Locator());
		// Creates XDO_PERSON from the entity class, after the drops above.
		XDOTestSupport.exec(false, ScriptBuilder.forCreate(ec, XDOTestSupport.DBID));
		xdo = new XDOLoader();
		xdo.setClassName(CLASS);
		xdo.setLocator(new SQLPersistenceManagerFactoryLocator() {
			public SQLPersistenceManagerFactory getSQLPersistenceManagerFactory() {
				return factory;
			}
		});

		// The singleton is shared across tests. After init against the test data source, Alice
		// matches the user keywords Alice and 爱丽丝, and Bob matches the system keyword bob.
		MappingTableManager mtm = MappingTableManager.instance();
		mtm.setDataSourceLocator(new XDOTestSupport.Locator());
		mtm.init();
		MappingTableDefine d = new MappingTableDefine();
		d.setTableId("人名");
		d.setRemark("names");
		mtm.addTable(d);
		mtm.addEntry("人名", entry("Alice", null, new String[] {"Alice", "爱丽丝"}));
		mtm.addEntry("人名", entry("Bob", new String[] {"bob"}, null));
	}

	@After
	public void tearDown() throws Exception {
		// Removing the table from the singleton lets the next setUp add it again.
		MappingTableManager.instance().removeTable("人名");
		factory.destroy();
		XDOTestSupport.exec(true, DROPS);
	}

	private static MappingTableEntry entry(String id, String[] sys, String[] user) {
		MappingTableEntry e = new MappingTableEntry();
		e.setEntryid(id);
		e.setSystemKeywords(sys);
		e.setUserKeywords(user);
		return e;
	}

	/**
	 * Every converter starts enabled; a test that needs one switched off disables it afterwards.
	 */
	private static Converter conv(String inputType, String input, String opType, String opParam, String output) {
		DefaultConverter c = new DefaultConverter();
		c.setEnabled(true);
		c.setInputType(inputType);
		c.setInputParameter(input);
		c.setOperationType(opType);
		c.setOperationParameter(opParam);
		c.setOutputField(output);
		return c;
	}

	/** Runs the job as stored in and read back from an XML file; the loader is set afterwards. */
	private void run(Extractor e, Loader l, Converter... cs) throws Throwable {
		GenericTransformer t = new GenericTransformer();
		t.setConverters(cs);
		ETLJob job = new ETLJob();
		job.setExtractor(e);
		job.setTransformer(t);
		FileResource file = new FileResource(new File(tmp.getRoot(), "job.xml"));
		// Running the reloaded job, not the one just built, makes a setting lost in the XML round
		// trip show up as a failed test.
		job.save(file);
		job = ETLJob.load(file);
		job.setLoader(l);
		// The transformer pulls rows from the extractor, applies the converters in order, passes
		// each result to the loader and reports progress and errors to the monitor.
		job.getTransformer().transform(job.getExtractor(), job.getLoader(), monitor);
	}

	/**
	 * Renders the rows as "id name age;" in id order, for example "1 Alice 31;", or "" when the
	 * table is empty.
	 */
	private static String people() throws Exception {
		Connection c = TestDB.connect();
		try {
			ResultSet rs = c.createStatement().executeQuery("select ID, NAME, AGE from XDO_PERSON order by ID");
			StringBuffer sb = new StringBuffer();
			while (rs.next())
				sb.append(rs.getInt(1)).append(' ').append(rs.getString(2)).append(' ').append(rs.getInt(3)).append(';');
			return sb.toString();
		} finally {
			c.close();
		}
	}

	@Test
	public void sqlTableToEntities() throws Throwable {
		XDOTestSupport.exec(false, "create table ETL_SRC(ID int, NAME varchar(20), AGE int)",
			"insert into ETL_SRC values (1, '爱丽丝', 30), (2, 'bobby', 17), (3, 'Carl', null), (4, 'zzz', 50)");
		SQLExtractor sx = new SQLExtractor();
		sx.setDriver(TestDB.DRIVER);
		sx.setUrl(TestDB.url());
		sx.setUsername(TestDB.user());
		sx.setPassword(TestDB.password());
		sx.setEntityName("ETL_SRC");
		// The struct is read from the table's columns: three fields, NAME at index 1 with type
		// String.
		DataStruct in = sx.inputStruct();
		assertEquals("ETL_SRC", in.getName());
		assertEquals(3, in.getFields().length);
		assertEquals(1, in.indexOf("NAME"));
		assertEquals(String.class, in.getFields()[1].getType());

		// The mapping turns 爱丽丝 into Alice and bobby into Bob through the keyword bob, while zzz
		// has no entry and loads unchanged. The formula adds 1 to each age, so 30 becomes 31.
		run(sx, xdo, conv(Converter.INPUT_TYPE_FIELD, "ID", Converter.OPERATION_TYPE_COPY, null, "id"),
			conv(Converter.INPUT_TYPE_FIELD, "NAME", Converter.OPERATION_TYPE_MAPPING, "人名", "name"),
			conv(Converter.INPUT_TYPE_FIELD, "AGE", Converter.OPERATION_TYPE_FORMULA, "AGE + 1", "age"));
		// Carl's null age fails the formula: reported, and the other rows still load
		assertEquals("1 Alice 31;2 Bob 18;4 zzz 51;", people());
		// indexOf must be greater than 0, so each report must appear after the start of the
		// message, not at position 0.
		assertTrue(monitor.getMessage(), monitor.getMessage().indexOf("处理第3条记录出错") > 0);
		assertTrue(monitor.getMessage().indexOf("成功3条记录, 失败1条记录") > 0);
		// Both the total and the current progress read 100 once the job ends.
		assertEquals(100, monitor.getTotalExponent());
		assertEquals(100, monitor.getCurrentExponent());
	}

	@Test
	public void dbfFileIntoMemory() throws Throwable {
		// The second row's AGE "x" makes parseInt throw in the script converter, so only the first
		// row reaches the loader.
		StringArrayToDBF s = new StringArrayToDBF();
		s.setFieldNames(new String[] {"NAME", "AGE"});
		s.setFieldsLengths(new int[] {10, 4});
		s.setData(new String[][] {{"张三", "30"}, {"李四", "x"}});
		File f = new File(tmp.getRoot(), "people.dbf");
		InputStream in = s.toDBF();
		FileOutputStream out = new FileOutputStream(f);
		IOUtils.copy(in, out);
		out.close();
		DBFExtractor dx = new DBFExtractor();
		dx.setFilePath(new FileResource(f));
		dx.setFileName("people");
		assertEquals(2, dx.inputStruct().getFields().length);
		assertEquals("AGE", dx.inputStruct().getFields()[1].getName());

		RuntimeLoader rl = new RuntimeLoader(xdo);
		// FUNCTION_INDEX feeds the row number, 1 for the first row and as a String. The scripts
		// receive the field text as value and trim the padding the DBF gives text fields.
		run(dx, rl, conv(Converter.INPUT_TYPE_FUNCTION, Converter.FUNCTION_INDEX, Converter.OPERATION_TYPE_COPY, null, "id"),
			conv(Converter.INPUT_TYPE_FIELD, "NAME", Converter.OPERATION_TYPE_SCRIPT, "output.put(\"name\", value.trim());", "name"),
			conv(Converter.INPUT_TYPE_FIELD, "AGE", Converter.OPERATION_TYPE_SCRIPT, "output.put(\"age\", Integer.parseInt(value.trim()));", "age"));
		HashMap[] rs = rl.getDataSet().getRecords();
		assertEquals(1, rs.length);
		assertEquals("1", rs[0].get("id"));
		assertEquals("张三", rs[0].get("name"));
		assertEquals(Integer.valueOf(30), rs[0].get("age"));
		assertTrue(monitor.getMessage().indexOf("处理第2条记录出错") > 0);
		// The view lists output fields in converter order; titleOf gives the entity title 姓名 for
		// name and falls back to the property name for age, which has no title.
		assertArrayEquals(new String[] {"id", "name", "age"}, rl.getModel().viewable());
		assertEquals("张三", rl.getModel().toViewText("name", rs[0], 0));
		assertEquals("姓名", rl.getModel().titleOf("name"));
		assertEquals("age", rl.getModel().titleOf("age"));
		// RuntimeLoader keeps rows in memory, so XDO_PERSON stays empty even though xdo was passed
		// in.
		assertEquals("", people());
	}

	@Test
	public void dbfNumbersAndDatesToEntities() throws Throwable {
		DBFWriter w = new DBFWriter();
		// Type codes with widths: N numeric of 5, C character of 10 and D date of 8.
		w.setFields(new DBFField[] {dbfField("ID", 'N', 5), dbfField("NAME", 'C', 10), dbfField("BORN", 'D', 8)});
		// GregorianCalendar months start at zero, so the 4 stands for the fifth month, as the
		// expected 0505 shows.
		w.addRecord(new Object[] {Integer.valueOf(401), "Bob", new GregorianCalendar(2017, 4, 5).getTime()});
		File f = new File(tmp.getRoot(), "born.dbf");
		FileOutputStream out = new FileOutputStream(f);
		w.write(out);
		out.close();
		DBFExtractor dx = new DBFExtractor();
		dx.setFilePath(new FileResource(f));
		dx.setFileName("born");
		// Run enabled, this 1/0 formula would fail every row, so the clean result proves disabled
		// converters are skipped.
		DefaultConverter off = (DefaultConverter) conv(Converter.INPUT_TYPE_FIELD, "ID", Converter.OPERATION_TYPE_FORMULA, "1/0", "x");
		off.setEnabled(false);

		run(dx, xdo, conv(Converter.INPUT_TYPE_FIELD, "ID", Converter.OPERATION_TYPE_COPY, null, "id"),
			conv(Converter.INPUT_TYPE_FIELD, "NAME", Converter.OPERATION_TYPE_MAPPING, "人名", "name"), off,
			conv(Converter.INPUT_TYPE_FIELD, "BORN", Converter.OPERATION_TYPE_REVISE, Converter.REVISE_YMD, "age"));
		// The N value 401.0 loads into the int id, the disabled 1/0 formula stays out, and the D
		// value is revised to its own date.
		assertEquals(monitor.getMessage(), "401 Bob 20170505;", people());
	}

	/**
	 * The type character is stored as its byte value, for example 'N' for a numeric field.
	 */
	private static DBFField dbfField(String name, char type, int length) {
		DBFField d = new DBFField();
		d.setName(name);
		d.setDataType((byte) type);
		d.setLength(length);
		return d;
	}

	@Test
	public void excelSheetToEntities() throws Throwable {
		Workbook wb = new Workbook();
		Sheet sheet = wb.createSheet("s");
		// The first row is the header and becomes the field names; the last row repeats id 7.
		String[][] cells = {{"编号", "姓名", "生日"}, {"7", "Bob", "1990-05-01"}, {"8", "爱丽丝", "2001-12-31"}, {"7", "Carl", "1999-01-01"}};
		for (int i = 0; i < cells.length; i++)
			for (short j = 0; j < 3; j++)
				sheet.setPhysicalCellValue(i, j, cells[i][j]);
		File f = new File(tmp.getRoot(), "people.xls");
		new WorkbookUtil().save(new FileResource(f), wb);
		ExcelExtractor ex = new ExcelExtractor();
		ex.setFilePath(new FileResource(f));
		DataField[] fs = ex.inputStruct().getFields();
		assertEquals(3, fs.length);
		assertEquals("生日", fs[2].getName());

		run(ex, xdo, conv(Converter.INPUT_TYPE_FIELD, "编号", Converter.OPERATION_TYPE_COPY, null, "id"),
			conv(Converter.INPUT_TYPE_FIELD, "姓名", Converter.OPERATION_TYPE_MAPPING, "人名", "name"),
			conv(Converter.INPUT_TYPE_FIELD, "生日", Converter.OPERATION_TYPE_REVISE, Converter.REVISE_Y, "age"));
		// REVISE_Y keeps only the year of each date text. The second row with id 7 is missing
		// because the loader rejects the duplicate key.
		assertEquals("7 Bob 1990;8 Alice 2001;", people());
		// the duplicate key fails in the loader: reported, not lost silently
		assertTrue(monitor.getMessage(), monitor.getMessage().indexOf("写入第3条记录出错") > 0);
		// Loader failures are counted in their own write summary: 2 written and 1 failed.
		assertTrue(monitor.getMessage().indexOf("写入成功2条记录, 失败1条记录") > 0);
	}

	@Test
	public void accessTableIntoMemory() throws Throwable {
		File mdb = new File(tmp.getRoot(), "people.mdb");
		Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
		DriverManager.getConnection("jdbc:odbc:driver={Microsoft Access Driver (*.mdb)};DBQ=" + mdb.getAbsolutePath()).close();
		StringArrayToAcess s = new StringArrayToAcess();
		s.setAccessFile(mdb);
		s.setTableName("PEOPLE");
		s.setFieldNames(new String[] {"NAME", "NOTE"});
		s.setFieldsLengths(new int[] {20, 100});
		s.setData(new String[][] {{"张三", "备注"}});
		// toAccess reports success with true before the extractor reads the table.
		assertTrue(s.toAccess());
		AccessExtractor ax = new AccessExtractor();
		ax.setFilePath(new FileResource(mdb));
		ax.setFileName("people.mdb");
		ax.setEntityName("PEOPLE");
		DataStruct in = ax.inputStruct();
		// The struct's comment is the file name set above.
		assertEquals("people.mdb", in.getComment());
		assertEquals(0, in.indexOf("NAME"));

		RuntimeLoader rl = new RuntimeLoader(xdo);
		// A constant input is copied as the String "40". Mapping through a table that does not
		// exist leaves id null and reports the missing table instead of failing the row.
		run(ax, rl, conv(Converter.INPUT_TYPE_FIELD, "NAME", Converter.OPERATION_TYPE_COPY, null, "name"),
			conv(Converter.INPUT_TYPE_CONSTANT, "40", Converter.OPERATION_TYPE_COPY, null, "age"),
			conv(Converter.INPUT_TYPE_FIELD, "NOTE", Converter.OPERATION_TYPE_MAPPING, "无此表", "id"));
		HashMap r = rl.getDataSet().getRecords()[0];
		assertEquals("张三", r.get("name"));
		assertEquals("40", r.get("age"));
		assertNull(r.get("id"));
		assertTrue(monitor.getMessage().indexOf("无此表 不存在") > 0);
	}

	@Test
	public void mappingTableCandidates() throws Exception {
		MappingTableManager mtm = MappingTableManager.instance();
		// reload re-reads the mapping tables, so the lookups below see what setUp added through
		// the manager.
		mtm.reload();
		MappingTable t = mtm.getMappingTableById("人名");
		// Lookups ignore surrounding spaces, bobby reaches Bob through the keyword bob, and
		// unmatched text such as zzz gives null.
		assertEquals("Alice", t.get(" 爱丽丝 "));
		assertEquals("Bob", t.get("bobby"));
		assertNull(t.get("zzz"));

		// Only 爱丽丝 and the lower-case bob yield candidates; BOB and the null input produce none,
		// so the result has two entries.
		Candidate[] cs = MappingUtil.mapping(new String[] {"BOB", "爱丽丝", null, "bob"}, "人名");
		assertEquals(2, cs.length);
		for (int i = 0; i < cs.length; i++)
			assertEquals("bob".equals(cs[i].getInput()) ? "Bob" : "Alice", cs[i].getEntry().getEntryid());

		// The table t fetched earlier sees the new keyword, so it reflects later edits rather than
		// a snapshot.
		mtm.modifyEntry("人名", entry("Bob", null, new String[] {"罗伯特"}));
		assertEquals("Bob", t.get("罗伯特"));
		mtm.removeEntry("人名", "Bob");
		// Once Bob is removed, bob no longer matches any entry.
		assertNull(t.get("bob"));
	}
}
