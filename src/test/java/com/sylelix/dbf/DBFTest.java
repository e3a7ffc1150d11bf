/*
 * Round-trips tables through DBFWriter and the array exports into DBFReader in memory. It checks
 * field names, types, widths and values, and what the reader does with nulls, deleted records,
 * memo fields and wide Chinese text.
 */
package com.sylelix.dbf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.GregorianCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DBF files written by the array exports and read back by DBFReader.
 */
public class DBFTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static DBFField field(String name, char type, int length) {
		DBFField f = new DBFField();
		f.setName(name);
		f.setDataType((byte) type);
		f.setLength(length);
		return f;
	}

	private static String[] names(DBFReader r) {
		String[] names = new String[r.getFieldCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = r.getField(i).getName();
		return names;
	}

	@Test
	public void stringArrayToDBF() throws Throwable {
		StringArrayToDBF s = new StringArrayToDBF();
		s.setFieldNames(new String[] {"姓名", "amount", "amount2"});
		s.setFieldsLengths(new int[] {10, 8, 0});
		s.setData(new String[][] {{"张三", "12", ""}, {"欧阳修文", "7", "x"}});
		DBFReader r = new DBFReader(s.toDBF());
		assertEquals(2, r.getRecordCount());
		// Names are cut to five characters here. amount and amount2 both cut to amoun, so the
		// second is made unique by ending it in a digit, and the zero length becomes 1.
		assertArrayEquals(new String[] {"姓名", "amoun", "amou0"}, names(r));
		assertEquals('C', r.getField(0).getDataType());
		assertEquals(10, r.getField(0).getLength());
		assertEquals(1, r.getField(2).getLength());
		Object[] row = r.nextRecord();
		assertEquals("张三", ((String) row[0]).trim());
		assertEquals("12", ((String) row[1]).trim());
		row = r.nextRecord();
		assertEquals("欧阳修文", ((String) row[0]).trim());
		// The one-character field holds "x" exactly, so it needs no trim.
		assertEquals("x", row[2]);
		assertNull(r.nextRecord());
	}

	@Test
	public void entityArrayToDBF() throws Throwable {
		EntityArrayToDBF e = new EntityArrayToDBF();
		e.setSqlpmLocator(Staff.locator(tmp.getRoot()));
		e.setBeans(new Staff[] {new Staff("王小明", 30, 1234.5), new Staff(null, 0, -2.25)});
		DBFReader r = new DBFReader(e.toDBF());
		assertArrayEquals(new String[] {"NAME", "AGE", "PAY"}, names(r));
		assertEquals('C', r.getField(0).getDataType());
		assertEquals('N', r.getField(1).getDataType());
		assertEquals(0, r.getField(1).getDecimalDigits());
		assertEquals(3, r.getField(2).getDecimalDigits());
		// PAY, from a double, is numeric, 20 wide with 3 decimals, while the int AGE has 0
		// decimals; both read back as Double.
		assertEquals(20, r.getField(2).getLength());
		Object[] row = r.nextRecord();
		assertEquals("王小明", ((String) row[0]).trim());
		assertEquals(Double.valueOf(30), row[1]);
		assertEquals(Double.valueOf(1234.5), row[2]);
		row = r.nextRecord();
		// A null name is written as blanks and reads back empty.
		assertEquals("", ((String) row[0]).trim());
		assertEquals(Double.valueOf(-2.25), row[2]);
		assertNull(r.nextRecord());
	}

	@Test
	public void datesLogicalsBlanksAndDeletedRecords() throws Exception {
		DBFField d = field("DAY", 'D', 8);
		DBFField l = field("OK", 'L', 1);
		DBFField n = field("N", 'N', 5);
		DBFWriter w = new DBFWriter();
		w.setFields(new DBFField[] {d, l, n});
		w.addRecord(new Object[] {new GregorianCalendar(2024, 1, 29).getTime(), Boolean.TRUE, null});
		w.addRecord(new Object[] {null, Boolean.FALSE, new Integer(7)});
		try {
			// One value for three fields is refused with DBFException.
			w.addRecord(new Object[] {null});
			fail();
		} catch (DBFException x) {
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		w.write(out);
		// The bytes are then patched. Records start after the 32-byte header, three 32-byte field
		// descriptors and one terminator byte, at 129. Each record is 1 deletion flag + 8 + 1 + 5
		// = 15 bytes, so adding 15 reaches the second record's flag.
		byte[] bytes = out.toByteArray();
		// mark the second record deleted
		bytes[32 + 3 * 32 + 1 + 15] = '*';

		DBFReader r = new DBFReader(new ByteArrayInputStream(bytes));
		Object[] row = r.nextRecord();
		assertEquals(new GregorianCalendar(2024, 1, 29).getTime(), row[0]);
		assertEquals(Boolean.TRUE, row[1]);
		// A null written to the numeric field reads back as null.
		assertNull(row[2]);
		// The deleted record still comes back, as a row of three nulls, and only then does the
		// reader return null.
		assertArrayEquals(new Object[3], r.nextRecord());
		assertNull(r.nextRecord());
	}

	@Test
	public void memoFieldBeforeTextIsPassedOver() throws Exception {
		DBFField m = field("NOTE", 'M', 10);
		DBFField c = field("NAME", 'C', 5);
		DBFWriter w = new DBFWriter();
		w.setFields(new DBFField[] {m, c});
		w.addRecord(new Object[] {"1", "Ann"});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		w.write(out);
		Object[] row = new DBFReader(new ByteArrayInputStream(out.toByteArray())).nextRecord();
		// The reader passes over the memo field and still finds NAME after it.
		assertEquals("Ann", ((String) row[1]).trim());
	}

	@Test
	public void longChineseTextKeepsItsGbkWidth() throws Throwable {
		String name = "张三李四王五赵六钱七".repeat(10);
		EntityArrayToDBF e = new EntityArrayToDBF();
		e.setSqlpmLocator(Staff.locator(tmp.getRoot()));
		e.setBeans(new Staff[] {new Staff(name, 30, 1)});
		DBFReader r = new DBFReader(e.toDBF());
		// The 100 Chinese characters take two bytes each, giving a 200-byte field, and the whole
		// text reads back.
		assertEquals(200, r.getField(0).getLength());
		assertEquals(name, ((String) r.nextRecord()[0]).trim());
	}
}
