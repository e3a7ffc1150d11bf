package com.sylelix.io;

import static org.junit.Assert.*;

import com.sylelix.lang.LocalSystem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourcesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String read(Resource r) throws Exception {
		InputStream in = r.createInputStream();
		try {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}

	static void write(Resource r, String s) throws Exception {
		OutputStream out = r.createOutputStream();
		out.write(s.getBytes("UTF-8"));
		out.close();
	}

	static String[] names(Resource[] rs) {
		String[] ns = new String[rs.length];
		for(int i = 0; i < rs.length; i++) ns[i] = rs[i].name();
		Arrays.sort(ns);
		return ns;
	}

	@Test
	public void fileResourceWritesReadsListsRenamesAndDeletes() throws Exception {
		File root = tmp.getRoot();
		Resource dir = new FileResource(new File(root, "d").getPath());
		Resource a = dir.createRelative("sub/a.txt");
		write(a, "hello");  // creates d/sub
		assertTrue(a.exists());
		assertEquals("hello", read(a));
		assertEquals(5, a.length());
		// relative to a file means relative to its directory
		Resource b = a.createRelative("b.txt");
		write(b, "bb");
		assertEquals(new File(root, "d/sub/b.txt").getAbsolutePath(), b.toDescription());
		Resource sub = a.parent();
		assertTrue(sub.isDirectory());
		assertArrayEquals(new String[] {"a.txt", "b.txt"}, names(sub.children()));
		assertNull(a.children());
		b.rename("c.txt");
		assertEquals("c.txt", b.name());
		assertEquals("bb", read(b));
		assertFalse(new File(root, "d/sub/b.txt").exists());
		b.delete();
		assertFalse(b.exists());
		assertEquals(a, new FileResource(new File(root, "d/sub/a.txt")));
		assertEquals(new File(root, "d/sub/a.txt").toURI().toURL(), a.url());
	}

	@Test
	public void classPathResourceReadsFromDirectoryAndJar() throws Exception {
		File dir = tmp.newFolder("cp");
		new FileResource(new File(dir, "res/one.txt")).createOutputStream().close();
		write(new FileResource(new File(dir, "res/two.txt")), "two");
		File jar = new File(tmp.getRoot(), "lib.jar");
		ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(jar));
		String[] entries = {"pkg/", "pkg/x.txt", "pkg/d/", "pkg/d/y.txt"};
		for(int i = 0; i < entries.length; i++) {
			zout.putNextEntry(new ZipEntry(entries[i]));
			if(!entries[i].endsWith("/")) zout.write(entries[i].getBytes("UTF-8"));
			zout.closeEntry();
		}
		zout.close();
		URLClassLoader cl = new URLClassLoader(new URL[] {dir.toURI().toURL(), jar.toURI().toURL()}, null);
		try {
			Resource res = new ClassPathResource("/res/", cl);
			assertTrue(res.isDirectory());
			assertEquals("res/", res.toDescription());
			assertArrayEquals(new String[] {"one.txt", "two.txt"}, names(res.children()));
			Resource two = res.createRelative("two.txt");
			assertEquals("two", read(two));
			assertEquals(3, two.length());
			assertEquals("res/", two.parent().toDescription());

			Resource pkg = new ClassPathResource("pkg/", cl);
			Resource[] kids = pkg.children();
			assertArrayEquals(new String[] {"d", "x.txt"}, names(kids));
			assertEquals("pkg/x.txt", read(pkg.createRelative("x.txt")));
			assertEquals("pkg/d/y.txt", read(new ClassPathResource("pkg/d/y.txt", cl)));

			Resource missing = new ClassPathResource("nothing.txt", cl);
			assertFalse(missing.exists());
			try {
				missing.url();
				fail();
			} catch(EIOException e) {
				assertTrue(e.getMessage().indexOf("nothing.txt") >= 0);
			}
		} finally {
			cl.close();
		}
	}

	@Test
	public void classPathResourceListsSubfoldersAsDirectories() throws Exception {
		File dir = tmp.newFolder("cp");
		new File(dir, "res/sub").mkdirs();
		URLClassLoader cl = new URLClassLoader(new URL[] {dir.toURI().toURL()}, null);
		try {
			Resource[] kids = new ClassPathResource("res/", cl).children();
			assertEquals(1, kids.length);
			assertTrue(kids[0].isDirectory());
		} finally {
			cl.close();
		}
	}

	@Test
	public void classPathResourceResolvesRelativeToATopLevelFile() throws Exception {
		File dir = tmp.newFolder("cp");
		write(new FileResource(new File(dir, "top.txt")), "top");
		write(new FileResource(new File(dir, "next.txt")), "next");
		URLClassLoader cl = new URLClassLoader(new URL[] {dir.toURI().toURL()}, null);
		try {
			assertEquals("next", read(new ClassPathResource("top.txt", cl).createRelative("next.txt")));
		} finally {
			cl.close();
		}
	}

	@Test
	public void byteArrayResourceTakesWrittenBytesOnFlushAndClose() throws Exception {
		ByteArrayResource r = new ByteArrayResource();
		assertEquals(0, r.length());
		OutputStream out = r.createOutputStream();
		out.write("ab".getBytes());
		assertEquals(0, r.length());
		out.flush();
		assertEquals("ab", read(r));
		out.write("c".getBytes());
		out.close();
		assertEquals("abc", new String(r.toByteArray()));
		assertTrue(r.exists());
		try {
			r.url();
			fail();
		} catch(EIOException e) {
			// no URL for bytes in memory
		}
	}

	@Test
	public void bufferedResourceCachesFirstReadAndUnzips() throws Exception {
		File f = tmp.newFile("b.txt");
		FileResource file = new FileResource(f);
		write(file, "first");
		BufferedResource br = new BufferedResource(file);
		assertEquals("first", read(br));
		write(file, "second content");
		assertEquals("first", read(br));
		assertEquals(5, br.length());
		assertTrue(br.parent() instanceof BufferedResource);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(bytes);
		gz.write("zipped text".getBytes("UTF-8"));
		gz.close();
		BufferedResource gzr = new BufferedResource(new ByteArrayResource(bytes.toByteArray()));
		gzr.setGzip(true);
		assertEquals("zipped text", read(gzr));
		assertEquals(11, gzr.length());
	}

	@Test
	public void webAppAndWebInfoResourcesResolveUnderTheWebRoots() throws Exception {
		File root = tmp.newFolder("webroot");
		File webinf = new File(root, "WEB-INF");
		write(new FileResource(new File(root, "index.html")), "<html/>");
		write(new FileResource(new File(webinf, "web.xml")), "<web-app/>");
		String oldRoot = LocalSystem.getProperty(LocalSystem.WEB_ROOT_PATH);
		String oldInfo = LocalSystem.getProperty(LocalSystem.WEB_INFO_PATH);
		LocalSystem.setProperty(LocalSystem.WEB_ROOT_PATH, root.getPath());
		LocalSystem.setProperty(LocalSystem.WEB_INFO_PATH, webinf.getPath());
		try {
			Resource page = new WebAppResource("/index.html");
			assertEquals("<html/>", read(page));
			assertEquals("/index.html", page.toDescription());
			Resource web = new WebInfoResource("web.xml");
			assertEquals("<web-app/>", read(web));
			assertEquals("web.xml", web.toDescription());
			assertEquals(webinf.getAbsolutePath(), web.parent().toDescription());
		} finally {
			restore(LocalSystem.WEB_ROOT_PATH, oldRoot);
			restore(LocalSystem.WEB_INFO_PATH, oldInfo);
		}
	}

	private static void restore(String key, String value) {
		if(value == null) LocalSystem.getProperties().remove(key);
		else LocalSystem.setProperty(key, value);
	}
}
