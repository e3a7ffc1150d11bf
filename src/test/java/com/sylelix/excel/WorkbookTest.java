/*
 * Tests the HSSF-based spreadsheet wrapper from end to end. sample() builds a one-sheet workbook
 * with a string, a number, a boolean, a date, a formula and a merged region. The tests write it to
 * a temporary file or a byte stream and read it back, move rows, drop the region, clone the sheet
 * and fetch copies from the static Template cache. Because that cache outlives a single test,
 * tearDown empties it after every test.
 */
package com.sylelix.excel;

import static org.junit.Assert.*;

import com.sylelix.io.FileResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.util.Region;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WorkbookTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		// Template keeps the workbooks it has read for the whole JVM; without this, a template
		// cached by one test would answer another test's getWorkbook for the same path.
		Template.clear();
	}

	private static Workbook sample() {
		Workbook book = new Workbook();
		Sheet sheet = book.createSheet("名单");
		sheet.setPhysicalCellValue(0, (short) 0, "姓名");
		sheet.setPhysicalCellValue(0, (short) 1, 12.5);
		sheet.setPhysicalCellValue(0, (short) 2, true);
		Calendar cal = Calendar.getInstance();
		// clear() zeroes every field, including the time of day, so the cell holds midnight of
		// that date rather than the current time.
		cal.clear();
		cal.set(2020, Calendar.MARCH, 4);
		sheet.setPhysicalCellValue(1, (short) 0, cal.getTime());
		sheet.setPhysicalCellFormula(1, (short) 1, "B1*2");
		// The region spans rows 2 to 3 and columns 0 to 2, so cells such as (3,1) and (3,2) belong
		// to it.
		sheet.addMergedRegion(new Region(2, (short) 0, 3, (short) 2));
		// A logical write inside the region lands on its top-left cell (2,0); the reads after the
		// round trip find "merged" there.
		sheet.setLogicalCellValue(3, (short) 2, "merged");
		return book;
	}

	@Test
	public void writesAndReadsXls() throws Exception {
		Workbook book = sample();
		// Setting values marks the workbook dirty before it has ever been saved.
		assertTrue(book.isDirty());
		File f = new File(tmp.getRoot(), "book.xls");
		WorkbookUtil util = new WorkbookUtil();
		util.save(new FileResource(f), book);
		assertTrue(f.length() > 0);

		Workbook read = util.open(new FileResource(f));
		assertEquals(1, read.getNumberOfSheets());
		Sheet sheet = read.getSheet("名单");
		assertEquals(0, sheet.getIndex());
		assertNull(read.getSheet("none"));
		assertEquals("姓名", sheet.getPhysicalCellValue(0, (short) 0));
		assertEquals(Double.valueOf(12.5), sheet.getPhysicalCellValue(0, (short) 1));
		assertEquals(Boolean.TRUE, sheet.getPhysicalCellValue(0, (short) 2));
		// A date cell comes back as its Excel serial number in a Double, not as a Date, so
		// HSSFDateUtil turns it back into a Java date.
		Double d = (Double) sheet.getPhysicalCellValue(1, (short) 0);
		Calendar cal = Calendar.getInstance();
		cal.setTime(HSSFDateUtil.getJavaDate(d.doubleValue()));
		assertEquals(2020, cal.get(Calendar.YEAR));
		// A formula cell reads back as its formula text, not as the computed value.
		assertEquals("B1*2", sheet.getPhysicalCellValue(1, (short) 1));

		// Any cell of a merged region reads and writes its top-left cell.
		Region r = sheet.findRegion(3, (short) 1);
		assertEquals(2, r.getRowFrom());
		assertEquals(2, r.getColumnTo());
		// (1,1) lies outside every region, so no region is found.
		assertNull(sheet.findRegion(1, (short) 1));
		assertEquals("merged", sheet.getLogicalCellValue(2, (short) 1));
		assertEquals("merged", sheet.getPhysicalCellValue(2, (short) 0));
		HSSFCell[][] logical = sheet.getLogicalCells();
		assertNotNull(logical[2][0]);
		// The logical grid keeps only the top-left cell of a region, at (2,0); the region's other
		// positions are null.
		assertNull(logical[2][1]);
		// Row 3 lies in the region and was never written.
		assertEquals(2, sheet.getLastCellPoint().getRow());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		util.save(out, read);
		// The second save and open go through streams instead of files.
		assertEquals("姓名", util.open(new ByteArrayInputStream(out.toByteArray())).getSheet(0)
			.getPhysicalCellValue(0, (short) 0));
	}

	@Test
	public void rowsMoveAndStylesFollow() throws Exception {
		Workbook book = sample();
		Sheet sheet = book.getSheet(0);
		// Row 0 is pushed down, so the old first row is now row 1; the new row 0 already has a
		// string-typed cell in column 0, the same type as the row it displaced.
		sheet.insertRow(0, true);
		assertEquals("姓名", sheet.getPhysicalCellValue(1, (short) 0));
		assertEquals(HSSFCell.CELL_TYPE_STRING, sheet.getPhysicalCell(0, (short) 0).getCellType());
		sheet.removeRow(0);
		assertEquals("姓名", sheet.getPhysicalCellValue(0, (short) 0));
		// A shift of 2 moves row 1 to row 3, and the shift of -2 below moves it back.
		sheet.shiftRows(1, 2);
		assertEquals("B1*2", sheet.getPhysicalCellValue(3, (short) 1));
		sheet.shiftRows(3, -2);
		assertEquals("B1*2", sheet.getPhysicalCellValue(1, (short) 1));
		// Writing a null Date clears the cell, so it then reads as null.
		sheet.setPhysicalCellValue(1, (short) 0, (Date) null);
		assertNull(sheet.getPhysicalCellValue(1, (short) 0));

		// Index 0 is the sheet's only region; once it is removed, (3,1) is no longer inside any
		// region.
		sheet.removeMergedRegion(0);
		assertNull(sheet.findRegion(3, (short) 1));
		// cloneSheet adds a second sheet that carries the first sheet's cell values.
		Sheet copy = book.cloneSheet(0);
		assertEquals(2, book.getSheets().length);
		assertEquals("姓名", copy.getPhysicalCellValue(0, (short) 0));
	}

	@Test
	public void templateHandsOutCopies() throws Exception {
		File f = new File(tmp.getRoot(), "template.xls");
		new WorkbookUtil().save(new FileResource(f), sample());
		Workbook a = Template.getWorkbook(new FileResource(f));
		a.getSheet(0).setPhysicalCellValue(0, (short) 0, "changed");
		// The template is read once: a later change of the file is not seen, nor the change of a copy.
		f.delete();
		// The file is gone, so this workbook can only come from the cache; it is a different
		// object from a and does not show a's edit, so every call hands out its own copy.
		Workbook b = Template.getWorkbook(new FileResource(f));
		assertNotSame(a, b);
		assertEquals("姓名", b.getSheet(0).getPhysicalCellValue(0, (short) 0));
		assertEquals("merged", b.getSheet(0).getLogicalCellValue(3, (short) 2));
		// Once the cache is cleared, the deleted file must be read again, and getWorkbook throws.
		Template.clear();
		try {
			Template.getWorkbook(new FileResource(f));
			fail();
		} catch (Exception e) {
		}

	}

	@Test
	public void readingAnAbsentRowBetweenRowsMovesNothing() {
		Sheet sheet = new Workbook().createSheet("s");
		// as read from a file whose row 1 is empty
		sheet.getHSSFSheet().createRow(0).createCell((short) 0).setCellValue(new HSSFRichTextString("a"));
		sheet.getHSSFSheet().createRow(2).createCell((short) 0).setCellValue(new HSSFRichTextString("c"));
		// Reading the absent row returns null and must not shift row 2's data up.
		assertNull(sheet.getPhysicalCellValue(1, (short) 0));
		assertEquals("c", sheet.getPhysicalCellValue(2, (short) 0));
	}
}
