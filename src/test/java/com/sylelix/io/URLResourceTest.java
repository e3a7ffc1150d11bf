package com.sylelix.io;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class URLResourceTest {

	static HttpServer server;
	static String base;

	@BeforeClass
	public static void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String path = ex.getRequestURI().getPath();
				byte[] body;
				if(path.equals("/docs/page.html")) {
					body = "<html><body>\u4e2d\u6587 page</body></html>".getBytes("UTF-8");
					ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
					ex.getResponseHeaders().add("Server", "loopback");
				} else if(path.equals("/docs/get")) {
					body = "%PDF-1.4 fake".getBytes("UTF-8");
					ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
					ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"a%20b.pdf\"");
				} else {
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/docs/";
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void readsAPageAndResolvesRelativeOnes() throws Exception {
		Resource dir = new URLResource(base);
		Resource page = dir.createRelative("/page.html");
		assertEquals(base + "page.html", page.toDescription());
		assertEquals("page.html", page.name());
		assertTrue(page.exists());
		InputStream in = page.createInputStream();
		assertEquals("<html><body>\u4e2d\u6587 page</body></html>", new String(in.readAllBytes(), "UTF-8"));
		in.close();
		assertFalse(dir.createRelative("missing.html").exists());
		assertEquals(base, page.parent().toDescription());
	}

	@Test
	public void listsTheChildrenOfAFolderUrlWithoutTrailingSlash() throws Exception {
		java.io.File dir = java.nio.file.Files.createTempDirectory("folder").toFile();
		java.io.File inner = new java.io.File(dir, "inner.txt");
		inner.createNewFile();
		try {
			Resource[] kids = new URLResource(dir.toURI().toString().replaceAll("/$", "")).children();
			assertEquals(1, kids.length);
			assertEquals(inner.toURI().toString(), kids[0].url().toString());
		} finally {
			inner.delete();
			dir.delete();
		}
	}

	@Test
	public void metadataTellsTypeCharsetAndAttachment() throws Exception {
		URLMetadata md = new URLMetadata(base + "page.html");
		assertEquals("text/html", md.getContentType());
		assertEquals("utf-8", md.getEncoding());
		assertEquals("loopback", md.getServer());
		assertEquals("127.0.0.1", md.getHost());
		assertEquals("/docs/page.html", md.getPath());
		assertTrue(md.isHtml());

		URLMetadata att = new URLMetadata(new BufferedResource(new URLResource(base + "get")));
		assertEquals("a%20b.pdf", att.getRawAttachment());
		assertEquals("ASCII", att.getEncoding());
		assertEquals("a b.pdf", att.getEscapedAttachment());
		assertEquals(FileTypes.PDF, att.judgeFileType());
		assertFalse(att.isHtml());
	}
}
