package com.sylelix.io.extract;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.model.TextBox;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Test;
import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.pdmodel.PDPage;
import org.pdfbox.pdmodel.edit.PDPageContentStream;
import org.pdfbox.pdmodel.font.PDType1Font;

import com.sylelix.dbf.StringArrayToDBF;
import com.sylelix.io.ByteArrayResource;
import com.sylelix.io.Resource;

/**
 * Each extractor on a small sample document made here.
 */
public class TextExtractorTest {

	static Resource res(byte[] b) {
		return new ByteArrayResource(b);
	}

	static byte[] pdf(String text) throws Exception {
		PDDocument doc = new PDDocument();
		PDPage page = new PDPage();
		doc.addPage(page);
		PDPageContentStream cs = new PDPageContentStream(doc, page);
		cs.beginText();
		cs.setFont(PDType1Font.HELVETICA, 12);
		cs.moveTextPositionByAmount(100, 700);
		cs.drawString(text);
		cs.endText();
		cs.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);
		doc.close();
		return out.toByteArray();
	}

	static byte[] xls() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("Prices");
		String[][] cells = {{"item", "price"}, {"apple", "3"}};
		for (int i = 0; i < cells.length; i++) {
			HSSFRow row = sheet.createRow(i);
			for (int j = 0; j < cells[i].length; j++)
				row.createCell((short) j).setCellValue(cells[i][j]);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return out.toByteArray();
	}

	static byte[] ppt(String text) throws Exception {
		SlideShow ss = new SlideShow();
		Slide slide = ss.createSlide();
		TextBox box = new TextBox();
		box.setText(text);
		slide.addShape(box);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ss.write(out);
		return out.toByteArray();
	}

	static void putInt(byte[] b, int o, int v) {
		for (int i = 0; i < 4; i++)
			b[o + i] = (byte) (v >> (8 * i));
	}

	/**
	 * The least Word 97 file: a FIB in the WordDocument stream, the text as one 8-bit piece, one
	 * character run without properties, and the piece table in the 1Table stream.
	 */
	static byte[] doc(String text) throws Exception {
		byte[] t = text.getBytes("Cp1252");
		int fc = 1536;
		byte[] main = new byte[fc + t.length];
		main[0] = (byte) 0xEC;
		main[1] = (byte) 0xA5; // wIdent
		main[2] = (byte) 0xC1; // nFib: Word 97
		main[0x0B] = 0x02; // fWhichTblStm: 1Table
		putInt(main, 0x18, fc); // fcMin
		putInt(main, 0x1C, fc + t.length); // fcMac
		putInt(main, 0x4C, t.length); // ccpText
		System.arraycopy(t, 0, main, fc, t.length);
		// CHPX page number 2: one run over the text
		putInt(main, 1024, fc);
		putInt(main, 1028, fc + t.length);
		main[1024 + 511] = 1;
		byte[] table = new byte[40];
		putInt(table, 0, fc);
		putInt(table, 4, fc + t.length);
		putInt(table, 8, 2);
		putInt(main, 0xFA, 0); // fcPlcfbteChpx
		putInt(main, 0xFE, 12); // lcbPlcfbteChpx
		// Clx: Pcdt with cp 0..n and one piece descriptor of compressed text at fc
		table[16] = 2;
		putInt(table, 17, 16);
		putInt(table, 25, t.length);
		putInt(table, 31, (fc * 2) | 0x40000000);
		putInt(main, 0x1A2, 16); // fcClx
		putInt(main, 0x1A6, 21); // lcbClx
		POIFSFileSystem fs = new POIFSFileSystem();
		fs.createDocument(new ByteArrayInputStream(main), "WordDocument");
		fs.createDocument(new ByteArrayInputStream(table), "1Table");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		fs.writeFilesystem(out);
		return out.toByteArray();
	}

	static byte[] dbf() throws Throwable {
		StringArrayToDBF w = new StringArrayToDBF();
		w.setFieldNames(new String[] {"CITY", "CODE"});
		w.setFieldsLengths(new int[] {10, 4});
		w.setData(new String[][] {{"Paris", "75"}, {"Lyon", "69"}});
		InputStream in = w.toDBF();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	static final String RTF = "{\\rtf1\\ansi{\\fonttbl\\f0\\fswiss Helvetica;}\\f0\\pard Rich text body\\par}";

	static final String HTML = "<html><head><title>Greeting page</title></head>"
			+ "<body><h1>Hello</h1><p>fish &amp; chips</p><script>var hidden=1;</script></body></html>";

	@Test
	public void pdf() throws Exception {
		assertEquals("Portable words", new PDFTextExtractor().extract(res(pdf("Portable words"))).trim());
	}

	@Test
	public void word() throws Exception {
		assertEquals("Words of a letter", new WordTextExtractor().extract(res(doc("Words of a letter"))).trim());
	}

	@Test
	public void excel() throws Exception {
		assertEquals("Prices\r\nitem price\r\napple 3", new ExcelTextExtractor().extract(res(xls())));
	}

	@Test
	public void powerPoint() throws Exception {
		assertTrue(new PPTTextExtractor().extract(res(ppt("Quarterly slide"))).contains("Quarterly slide"));
	}

	@Test
	public void rtf() throws Exception {
		assertEquals("Rich text body", new RTFTextExtractor().extract(res(RTF.getBytes("US-ASCII"))).trim());
	}

	@Test
	public void html() throws Exception {
		HTMLTextExtractor x = new HTMLTextExtractor();
		String text = x.extract(res(HTML.getBytes("US-ASCII")));
		assertTrue(text, text.contains("Hello"));
		assertTrue(text, text.contains("fish & chips"));
		assertFalse(text, text.contains("hidden"));
		assertEquals("Greeting page", x.getTitle());
	}

	@Test
	public void dbfRecords() throws Throwable {
		// character fields keep the blanks that pad them to the field length
		String text = new DBFTextExtractor().extract(res(dbf()));
		String[] lines = text.split("\r\n");
		assertEquals(3, lines.length);
		assertEquals("CITY CODE", lines[0]);
		assertEquals("Paris 75", lines[1].replaceAll(" +", " ").trim());
		assertEquals("Lyon 69", lines[2].replaceAll(" +", " ").trim());
	}

	@Test
	public void zipOfDocuments() throws Throwable {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		String[] names = {"a.pdf", "b.doc", "c.xls", "d.html", "e.txt", "f.dbf"};
		byte[][] data = {pdf("zipped pdf"), doc("zipped doc"), xls(), HTML.getBytes("US-ASCII"),
				"plain zipped text".getBytes("US-ASCII"), dbf()};
		for (int i = 0; i < names.length; i++) {
			zip.putNextEntry(new ZipEntry(names[i]));
			zip.write(data[i]);
			zip.closeEntry();
		}
		zip.close();
		String text = new ZIPTextExtractor().extract(res(bytes.toByteArray()));
		for (String s : new String[] {"a.pdf", "zipped pdf", "zipped doc", "apple", "fish & chips",
				"plain zipped text", "Paris"})
			assertTrue(s + " in " + text, text.contains(s));
	}

	@Test
	public void plainTextInDetectedCharset() throws Exception {
		String chinese = "这是一个用简体中文写成的文本文件，内容包括一些常用的汉字和标点符号。我们希望能正确识别它的编码。";
		byte[] gbk = chinese.getBytes("GBK");
		String charset = new CharsetDetector(new ByteArrayInputStream(gbk)).getCharset();
		assertTrue(charset, charset.startsWith("GB"));
		assertEquals(chinese, new FlatTextExtractor().extract(res(gbk)));

		byte[] bom = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'h', 'i'};
		assertEquals("UTF-8", new CharsetDetector(new ByteArrayInputStream(bom)).getCharset());
		assertEquals("ASCII", new CharsetDetector(res("just ascii".getBytes("US-ASCII"))).getCharset());

		FlatTextExtractor given = new FlatTextExtractor();
		given.setCharSet("UTF-16LE");
		assertEquals("wide", given.extract(res("wide".getBytes("UTF-16LE"))));
	}

	@Test
	public void oneFlatExtractorDetectsEachResourceOnItsOwn() throws Exception {
		String chinese = "这是一个用简体中文写成的文本文件，内容包括一些常用的汉字和标点符号。我们希望能正确识别它的编码。";
		FlatTextExtractor x = new FlatTextExtractor();
		assertEquals(chinese, x.extract(res(chinese.getBytes("GBK"))));
		assertEquals(chinese, x.extract(res(chinese.getBytes("UTF-8"))));
	}

	@Test
	public void failuresNameTheResource() throws Exception {
		Resource junk = res("not a pdf at all".getBytes("US-ASCII"));
		try {
			new PDFTextExtractor().extract(junk);
			fail();
		} catch (ExtractException e) {
			assertEquals(junk.toString(), e.getMessage());
			assertNotNull(e.getCause());
		}
	}
}
