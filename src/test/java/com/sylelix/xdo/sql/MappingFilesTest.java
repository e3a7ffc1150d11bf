/*
 * Covers the mapping sources that MappingFactory and the factory read, each written to a temporary
 * file first: an .xls sheet built with POI, a directory of per-class metadata files, the old
 * object-encoded XML and the XEM format. The sheet test also turns the parsed classes into DDL and
 * runs it on the test database. It then writes the mapping to a second sheet and reads it back.
 * Other tests feed single comment strings to the pattern parsers. The last test checks that a
 * factory registered under a name can be found until it is deregistered, which also clears its
 * mapping.
 */
package com.sylelix.xdo.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sylelix.io.FileResource;
import com.sylelix.xdo.XDOException;
import com.sylelix.xdo.sql.old.Old;
import com.sylelix.xdo.sql.old.OldEntityClass;
import com.sylelix.xdo.sql.old.OldEntityProperty;
import com.sylelix.xdo.sql.old.OldMapping;
import com.sylelix.lang.endec.xml.XMLEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The mapping file formats the factory reads: an .xls sheet with comment patterns, directories of
 * metadata files, the old XML and XEM formats; and the registry locator of factories.
 */
public class MappingFilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A title row starts with [t] and gives the title and table name; the first table's
	 * description is in column 5, the second's in column 2. Field rows give caption, column, key
	 * or null flag, type, size and a comment whose markers the patterns turn into appendix
	 * entries. The blank row separates the two tables.
	 */
	private static final String[][] SHEET = {
		{"[t]教职工", "XDO_XLS", "", "", "", "教职工信息"},
		{"编号", "ID", "primary", "int", "11", "记录编号"},
		{"姓名", "XM", "unnullable", "nvarchar", "20", "备注：姓名"},
		{"现记录", "XJL", "nullable", "nchar", "1", "0表示不是现记录，1表示是现记录"},
		{"性别", "XB", "nullable", "nvarchar", "1", "参见GB_T2261{人的性别代码}"},
		{"修改时间", "XGSJ", "nullable", "nvarchar", "23", "修改时的时间（格式：CCYY-MM-DD hh:mm:ss.000）"},
		{"预留", "YL", "", "nvarchar", "10", "保留字段"},
		{"工资", "GZ", "nullable", "decimal", "10,2", ""},
		{"", "", "", "", "", ""},
		{"[t]部门", "XDO_XLS2", "部门", "", "", ""},
		{"代码", "DM", "primary", "nvarchar", "6", ""},
	};

	private File xls() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("tables");
		for (int r = 0; r < SHEET.length; r++) {
			HSSFRow row = sheet.createRow(r);
			for (int c = 0; c < SHEET[r].length; c++)
				if (SHEET[r][c].length() > 0)
					row.createCell((short) c).setCellValue(SHEET[r][c]);
		}
		File file = tmp.newFile("tables.xls");
		OutputStream out = new FileOutputStream(file);
		wb.write(out);
		out.close();
		return file;
	}

	/**
	 * Looks the property up by column name, not by property name.
	 */
	private static SQLEntityProperty field(SQLEntityClass ec, String name) {
		return (SQLEntityProperty) ec.findByFieldName(name);
	}

	@Test
	public void xlsSheetWithCommentPatternsBecomesRunnableDDL() throws Exception {
		SQLPersistenceManagerFactory f = new SQLPersistenceManagerFactory(new FileResource(xls()), new XDOTestSupport.Locator());
		SQLEntityClass[] ecs = f.getMapping().getEntityClasses();
		assertEquals(2, ecs.length);
		SQLEntityClass ec = ecs[0];
		assertEquals("教职工", ec.getTitle());
		assertEquals("XDO_XLS", ec.getObjectName());
		assertEquals("教职工信息", ec.getDescription());
		// Seven fields, because the blank row ends the first table and DM belongs to the second.
		assertEquals(7, ec.getProperties().length);
		assertTrue(field(ec, "ID").isPrimary());
		// The lower-case sheet type int comes back upper-cased.
		assertEquals("INT", field(ec, "ID").getFieldType());
		assertFalse(field(ec, "XM").isNullable());
		// For a character type the size column becomes the display size, while decimal's 10,2
		// splits into precision 10 and scale 2.
		assertEquals(20, field(ec, "XM").getDisplaySize());
		// YL's flag cell is empty, and it still reads as nullable.
		assertTrue(field(ec, "YL").isNullable());
		assertEquals(10, field(ec, "GZ").getPrecision());
		assertEquals(2, field(ec, "GZ").getScale());

		// Each comment marker sets one appendix entry. XM's note prefix gives NOTE, and XJL's 0/1
		// wording gives RADIO. XB's GB_T2261{...} turns into code and name joined by a colon.
		// XGSJ's CCYY-MM-DD hh:mm:ss.000 becomes the Java pattern yyyy-MM-dd HH:mm:ss.SSS, and
		// YL's wording gives RESV, while GZ's empty comment leaves its appendix empty.
		assertEquals("true", field(ec, "XM").getAppendix().getProperty(SQLEntityProperty.APPENDIX_NOTE));
		assertEquals("true", field(ec, "XJL").getAppendix().getProperty(SQLEntityProperty.APPENDIX_RADIO));
		assertEquals("GB_T2261:人的性别代码", field(ec, "XB").getAppendix().getProperty(SQLEntityProperty.APPENDIX_CODE));
		assertEquals("yyyy-MM-dd HH:mm:ss.SSS", field(ec, "XGSJ").getAppendix().getProperty(SQLEntityProperty.APPENDIX_TIME));
		assertEquals("true", field(ec, "YL").getAppendix().getProperty(SQLEntityProperty.APPENDIX_RESV));
		assertTrue(field(ec, "GZ").getAppendix().isEmpty());
		assertEquals("部门", ecs[1].getDescription());

		// The same two drops run before and in the finally block with true, so the tables exist
		// only while the block runs; the statements that must succeed pass false.
		XDOTestSupport.exec(true, "drop table XDO_XLS", "drop table XDO_XLS2");
		try {
			// forCreate gives each class's CREATE statement for the test database. The insert
			// names only ID, XM and GZ, which works only if the other columns accept NULL.
			XDOTestSupport.exec(false, ScriptBuilder.forCreate(ecs[0], XDOTestSupport.DBID), ScriptBuilder.forCreate(ecs[1], XDOTestSupport.DBID),
				"insert into XDO_XLS(ID, XM, GZ) values(1, '张三', 1234.56)");
			// The match on 1234.56 holds only if GZ kept its scale of 2.
			assertEquals(1, XDOTestSupport.count("select count(*) from XDO_XLS where GZ = 1234.56 and XM = '张三'"));
			try {
				// Leaving out XM must fail, because unnullable became NOT NULL in the DDL.
				XDOTestSupport.exec(false, "insert into XDO_XLS(ID) values(2)");
				fail("XM is NOT NULL");
			} catch (java.sql.SQLException e) {
			}
		} finally {
			XDOTestSupport.exec(true, "drop table XDO_XLS", "drop table XDO_XLS2");
		}

		// written back to a sheet and read again
		File copy = new File(tmp.getRoot(), "copy.xls");
		// The writer is chosen from the file, and a .xls name gives XLSMappingFile.
		MappingFile out = MappingFileFactory.createMappingFile(new FileResource(copy));
		assertTrue(out instanceof XLSMappingFile);
		out.write(f.getMapping());
		SQLEntityClass again = MappingFactory.createMapping(new FileResource(copy)).getEntityClasses()[0];
		assertEquals("XDO_XLS", again.getObjectName());
		assertTrue(field(again, "ID").isPrimary());
		assertFalse(field(again, "XM").isNullable());
		// On the round trip XM's type reads back as VAR_CHARS rather than the sheet's nvarchar,
		// while key, nullability, scale and the code marker survive.
		assertEquals("VAR_CHARS", field(again, "XM").getFieldType());
		assertEquals(2, field(again, "GZ").getScale());
		assertEquals("GB_T2261:人的性别代码", field(again, "XB").getAppendix().getProperty(SQLEntityProperty.APPENDIX_CODE));
	}

	@Test
	public void patternsFindTheirMarkersOnly() {
		Properties p = new Properties();
		// A code in book-title brackets also parses: the code and name split at the space and are
		// joined with a colon.
		new CodePattern().parse("参见《GB_T2260 行政区划代码》", p);
		assertEquals("GB_T2260:行政区划代码", p.getProperty(SQLEntityProperty.APPENDIX_CODE));
		p.clear();
		// None of these inputs carries the marker its parser needs (reversed brackets, a time
		// without the CCYY form, plain words), so p must stay empty.
		new CodePattern().parse("》参见《GB_T2260 行政区划代码", p);
		new TimePattern().parse("MM-DD", p);
		new RadioPattern().parse("姓名", p);
		new NotePattern().parse("说明", p);
		new ResvPattern().parse("在用字段", p);
		assertTrue(p.isEmpty());
	}

	@Test
	public void timePatternOfTheSampleDropsTrailingSeparators() {
		Properties p = new Properties();
		// The format is followed by a space and a half-width parenthesis, and the trailing
		// separator must not end up in the pattern, which stops at .SSS.
		new TimePattern().parse("该记录最近一次被修改时的时间（格式：CCYY-MM-DD hh:mm:ss.000 )", p);
		assertEquals("yyyy-MM-dd HH:mm:ss.SSS", p.getProperty(SQLEntityProperty.APPENDIX_TIME));
	}

	@Test
	public void metadataFilesInADirectoryMakeOneMapping() throws Exception {
		File dir = tmp.newFolder("meta");
		// A subfolder shows that files below the top directory are read too.
		new File(dir, "sub").mkdir();
		// Each file's suffix matches its class kind: table_ for an entity, RELATION_ for a
		// relation and rendering_ for a rendering.
		new EntityMetadataFile(new FileResource(new File(dir, "person.table_"))).write(XDOTestSupport.personClass());
		new RelationMetadataFile(new FileResource(new File(dir, "sub/member.RELATION_"))).write(XDOTestSupport.membershipClass());
		new RenderingMetadataFile(new FileResource(new File(dir, "card.rendering_"))).write(XDOTestSupport.cardClass());

		Mapping m = MappingFactory.createMapping(new FileResource(dir));
		SQLEntityClass ec = m.findEntityClassByClassName(Person.class.getName());
		assertEquals("XDO_PERSON", ec.getObjectName());
		// Each class keeps the resource it was read from.
		assertEquals("person.table_", ec.resource.name());
		assertTrue(((SQLEntityProperty) ec.findByPropertyName("id")).isPrimary());
		assertEquals(2, m.findRelationClassByClassName(Membership.class.getName()).getProperties().length);
		assertTrue(m.findRenderingClassByClassName(PersonCard.class.getName()).primaryProperty().isPrimary());

		// One file with an unknown suffix makes the whole directory fail, and createMappingFile
		// rejects that file on its own as well.
		assertTrue(new File(dir, "notes.txt").createNewFile());
		try {
			MappingFactory.createMapping(new FileResource(dir));
			fail();
		} catch (MappingException e) {
		}
		try {
			MappingFileFactory.createMappingFile(new FileResource(new File(dir, "notes.txt")));
			fail();
		} catch (MappingException e) {
		}
	}

	@Test
	public void oldMappingFilesAreReadIntoTheCurrentMapping() throws Exception {
		// Builds an old-format mapping in memory, encodes it with XMLEncoder under the root name
		// old, then reads the file back through MappingFactory.
		OldEntityProperty op = new OldEntityProperty();
		op.setPropertyName("name");
		op.setPropertyType(String.class);
		op.setFieldName("NAME");
		// An unknown field type; the reader turns it into VAR_CHARS, and the display size of 40
		// reads back as 20.
		op.setFieldType("nonsense");
		op.setDisplaySize(40);
		op.setNullable(true);
		// The description goes through the note pattern and gives NOTE on the property.
		op.setDescription("备注");
		OldEntityClass oc = new OldEntityClass();
		oc.setClassName(Person.class.getName());
		oc.setObjectName("XDO_PERSON");
		oc.setObjectType(SQLEntityClass.COMPOSITE);
		HashMap additional = new HashMap();
		// @from ends up in the class appendix under APPENDIX_FROM.
		additional.put("@from", "XDO_PERSON P");
		oc.setAdditional(additional);
		oc.setProps(new OldEntityProperty[] {op});
		OldMapping om = new OldMapping();
		om.setEntityClasses(new OldEntityClass[] {oc});
		Old old = new Old();
		old.setMapping(om);
		File file = tmp.newFile("old.oxml");
		OutputStream out = new FileOutputStream(file);
		new XMLEncoder(out, "old", null).encode(old);
		out.close();

		SQLEntityClass ec = MappingFactory.createMapping(new FileResource(file)).getEntityClasses()[0];
		assertEquals("XDO_PERSON", ec.getObjectName());
		assertEquals(SQLEntityClass.COMPOSITE, ec.getObjectType());
		assertEquals("XDO_PERSON P", ec.getAppendix().getProperty(SQLEntityClass.APPENDIX_FROM));
		SQLEntityProperty p = (SQLEntityProperty) ec.getProperties()[0];
		assertEquals("NAME", p.getFieldName());
		assertEquals("VAR_CHARS", p.getFieldType());
		assertEquals(20, p.getDisplaySize());
		assertEquals("true", p.getAppendix().getProperty(SQLEntityProperty.APPENDIX_NOTE));
		try {
			// Writing through the mapping file picked for the old format throws, so the format can
			// be read but not written.
			MappingFileFactory.createMappingFile(new FileResource(file)).write(new Mapping());
			fail();
		} catch (MappingException e) {
		}

		File xem = tmp.newFile("old.xem");
		OutputStream xout = new FileOutputStream(xem);
		// ptype holds java.sql.Types codes: 8 gives double and DOUBLE, 93 gives TIMESTAMP.
		// key="TRUE" in upper case still marks DAY primary, and the remark goes through the
		// patterns, giving RESV on RATE.
		xout.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><xem><entity classname=\"x.Rate\" name=\"XDO_RATE\" type=\"TABLE\" remark=\"汇率\">"
			+ "<field pname=\"rate\" ptype=\"8\" cname=\"RATE\" key=\"false\" nullabe=\"true\" displaysize=\"24\" precision=\"0\" scale=\"0\" title=\"汇率\" remark=\"保留字段\"/>"
			+ "<field pname=\"day\" ptype=\"93\" cname=\"DAY\" key=\"TRUE\" nullabe=\"false\" displaysize=\"19\" precision=\"0\" scale=\"0\" title=\"日期\" remark=\"\"/>"
			+ "</entity></xem>").getBytes("UTF-8"));
		xout.close();
		ec = MappingFactory.createMapping(new FileResource(xem)).getEntityClasses()[0];
		assertEquals("x.Rate", ec.getClassName());
		assertEquals("汇率", ec.getDescription());
		p = field(ec, "RATE");
		assertEquals(double.class, p.getPropertyType());
		assertEquals("DOUBLE", p.getFieldType());
		assertEquals("true", p.getAppendix().getProperty(SQLEntityProperty.APPENDIX_RESV));
		// With no declarer given, a field's declarer is the entity's table name.
		assertEquals("XDO_RATE", p.getFieldDeclarer());
		assertTrue(field(ec, "DAY").isPrimary());
		assertEquals("TIMESTAMP", field(ec, "DAY").getFieldType());
	}

	@Test
	public void indentedXemWithIntegerField() throws Exception {
		// The newlines and tab between elements must not produce fields, so the class has exactly
		// one property.
		File xem = tmp.newFile("indented.xem");
		OutputStream out = new FileOutputStream(xem);
		out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xem>\n<entity classname=\"x.Item\" name=\"XDO_ITEM\" type=\"TABLE\" remark=\"\">\n"
			+ "\t<field pname=\"id\" ptype=\"4\" cname=\"ID\" key=\"true\" nullabe=\"false\" displaysize=\"11\" precision=\"0\" scale=\"0\" title=\"\" remark=\"\"/>\n"
			+ "</entity>\n</xem>\n").getBytes("UTF-8"));
		out.close();
		SQLEntityClass ec = MappingFactory.createMapping(new FileResource(xem)).getEntityClasses()[0];
		assertEquals(1, ec.getProperties().length);
		// ptype 4 gives int and INT.
		assertEquals(int.class, field(ec, "ID").getPropertyType());
		assertEquals("INT", field(ec, "ID").getFieldType());
	}

	@Test
	public void registryLocatorFindsFactoryByName() throws Exception {
		File file = tmp.newFile("mapping.xml");
		XMLMappingFile mf = new XMLMappingFile();
		mf.setResource(new FileResource(file));
		mf.write(XDOTestSupport.mapping());
		SQLPersistenceManagerFactory f = new SQLPersistenceManagerFactory(new FileResource(file), new XDOTestSupport.Locator());

		// Registration is static and keyed by name. The locator resolves the name on each call, so
		// after deregistration the same locator throws.
		RegistrySQLPersistenceManagerFactoryLocator.register(f, "xdo-test");
		RegistrySQLPersistenceManagerFactoryLocator locator = new RegistrySQLPersistenceManagerFactoryLocator("xdo-test");
		assertSame(f, locator.getSQLPersistenceManagerFactory());
		assertEquals(Person.class.getName(),
			locator.getSQLPersistenceManagerFactory().createManager().getEntityClass(Person.class.getName()).getClassName());
		RegistrySQLPersistenceManagerFactoryLocator.deregister("xdo-test");
		// Deregistering also leaves the factory without a mapping.
		assertNull(f.getMapping());
		try {
			locator.getSQLPersistenceManagerFactory();
			fail();
		} catch (XDOException e) {
		}
	}
}
