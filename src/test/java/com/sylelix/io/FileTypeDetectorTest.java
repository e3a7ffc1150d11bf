package com.sylelix.io;

import static org.junit.Assert.*;

import org.junit.Test;

public class FileTypeDetectorTest {

	static Resource bytes(int... bs) {
		byte[] b = new byte[bs.length];
		for(int i = 0; i < bs.length; i++) b[i] = (byte)bs[i];
		return new ByteArrayResource(b);
	}

	@Test
	public void signaturesComeBeforeNamesAndContentTypes() {
		assertEquals(FileTypes.PDF, FileTypeDetector.detect("text/html", "x.txt", null, bytes('%', 'P', 'D', 'F', '-')));
		assertEquals(FileTypes.RTF, FileTypeDetector.detect(null, null, null, bytes('{', '\\', 'r', 't', 'f', '1', '\\')));
		assertEquals(FileTypes.RAR, FileTypeDetector.detect(null, null, null, bytes('R', 'a', 'r', '!', 26, 7)));
		// an OLE document is told apart by its name
		Resource ole = bytes(208, 207, 17, 224);
		assertEquals(FileTypes.XLS, FileTypeDetector.detect(null, "book.XLS", null, ole));
		assertEquals(FileTypes.DOC, FileTypeDetector.detect(null, null, "http://h/a.doc", ole));
		assertEquals(FileTypes.PPT, FileTypeDetector.detect(null, "s.ppt", null, ole));
	}

	@Test
	public void contentTypesAndNamesInTheirOrder() {
		assertEquals(FileTypes.XML, FileTypeDetector.detect("application/xml; charset=utf-8", null, null, null));
		assertEquals(FileTypes.TXT, FileTypeDetector.detect("text/plain", "data.csv", null, null));
		assertEquals(FileTypes.CSV, FileTypeDetector.detect("application/octet-stream", "data.csv", null, null));
		assertEquals(FileTypes.JAVA, FileTypeDetector.detect("application/octet-stream", null, "http://h/A.java", null));
		assertEquals(FileTypes.ZIP, FileTypeDetector.detect("application/octet-stream", "lib.jar", null, null));
		assertEquals(FileTypes.HTML, FileTypeDetector.detect(null, "a.bin", null, null));
		assertEquals(FileTypes.HTML, FileTypeDetector.detect("application/octet-stream", "a.php", null, null));
		assertNull(FileTypeDetector.detect("application/octet-stream", "a.bin", null, null));
	}
}
