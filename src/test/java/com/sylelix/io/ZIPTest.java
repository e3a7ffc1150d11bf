package com.sylelix.io;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZIPTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void zipsADirectoryAndUnzipsItBack() throws Exception {
		File src = tmp.newFolder("site");
		new File(src, "empty").mkdirs();
		new File(src, "css").mkdirs();
		Files.write(new File(src, "index.html").toPath(), "<html/>".getBytes("UTF-8"));
		Files.write(new File(src, "css/main.css").toPath(), "body{}".getBytes("UTF-8"));

		File zip = new File(tmp.getRoot(), "site.zip");
		ZIP.create(new FileOutputStream(zip), new FileResource(src));
		assertEquals(FileTypes.ZIP, FileTypeDetector.detect(null, null, null, new FileResource(zip)));

		File out = tmp.newFolder("out");
		ZIP.unzip(zip, out);
		assertEquals("<html/>", new String(Files.readAllBytes(new File(out, "site/index.html").toPath()), "UTF-8"));
		assertEquals("body{}", new String(Files.readAllBytes(new File(out, "site/css/main.css").toPath()), "UTF-8"));
		assertTrue(new File(out, "site/empty").isDirectory());

		// The main takes the zip file and the target folder from its arguments.
		File byMain = tmp.newFolder("main");
		ZIP.main(new String[] { zip.getPath(), byMain.getPath() });
		assertTrue(new File(byMain, "site/css/main.css").isFile());
	}

	@Test
	public void unzipsFilesWhoseFoldersHaveNoEntryOfTheirOwn() throws Exception {
		File zip = new File(tmp.getRoot(), "plain.zip");
		org.apache.tools.zip.ZipOutputStream zout = new org.apache.tools.zip.ZipOutputStream(new FileOutputStream(zip));
		ZIP.put(zout, new java.io.ByteArrayInputStream("deep".getBytes("UTF-8")), "a/b/c.txt");
		zout.close();
		File out = tmp.newFolder("out");
		ZIP.unzip(zip, out);
		assertEquals("deep", new String(Files.readAllBytes(new File(out, "a/b/c.txt").toPath()), "UTF-8"));
	}

	@Test
	public void refusesEntriesOutsideTheTargetDirectory() throws Exception {
		File zip = new File(tmp.getRoot(), "evil.zip");
		org.apache.tools.zip.ZipOutputStream zout = new org.apache.tools.zip.ZipOutputStream(new FileOutputStream(zip));
		ZIP.put(zout, new java.io.ByteArrayInputStream("x".getBytes()), "../evil.txt");
		zout.close();
		File out = tmp.newFolder("out");
		try {
			ZIP.unzip(zip, out);
			fail();
		} catch(IOException e) {
			assertTrue(e.getMessage().indexOf("../evil.txt") >= 0);
		}
		assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
	}
}
