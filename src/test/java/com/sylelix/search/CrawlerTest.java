/*
 * Starts two JDK HttpServers on different loopback addresses: one serves three linked pages, the
 * other a single page on a separate host. The tests crawl from the near index page into an
 * in-memory Lucene index and check what was indexed and what the URL cache recorded. Every
 * requested path goes into fetched, so a test can tell which pages were actually requested. The
 * file also checks DefaultTokenizer and the merging of GBK word lists by Dictionarys.
 */
package com.sylelix.search;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.RAMDirectory;
import org.htmlparser.http.ConnectionManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;
import com.sylelix.io.FileResource;

/**
 * Crawls pages served by the JDK's HttpServer on loopback into a Lucene index and queries it.
 */
public class CrawlerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer near;
	private HttpServer far;
	private String base;
	/**
	 * Written by server handler threads and read by the test, so additions are synchronized on the
	 * set.
	 */
	private final Set<String> fetched = new HashSet<String>();

	private HttpServer serve(String host, final Map<String, String[]> pages) throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress(host, 0), 0);
		// Looks the path up in the map; page[0] is the content type and page[1] the body, sent as
		// UTF-8.
		s.createContext("/", ex -> {
			String[] page = pages.get(ex.getRequestURI().getPath());
			synchronized (fetched) {
				fetched.add(ex.getRequestURI().getPath());
			}
			byte[] body = page == null ? new byte[0] : page[1].getBytes(StandardCharsets.UTF_8);
			if (page != null)
				ex.getResponseHeaders().set("Content-Type", page[0]);
			// For an unknown path the length is 0, which HttpServer treats as a chunked body of
			// unknown length; closing the stream with nothing written ends it.
			ex.sendResponseHeaders(page == null ? 404 : 200, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		});
		s.start();
		return s;
	}

	@Before
	public void setUp() throws Exception {
		Map<String, String[]> farPages = new HashMap<String, String[]>();
		farPages.put("/far.html", new String[] {"text/html; charset=UTF-8",
				"<html><head><title>Far</title></head><body>faraway walrus</body></html>"});
		// A second loopback address makes the far page a different host from the start page.
		far = serve("127.0.0.2", farPages);
		String farUrl = "http://127.0.0.2:" + far.getAddress().getPort() + "/far.html";

		Map<String, String[]> pages = new HashMap<String, String[]>();
		// The start page links a relative page, a relative text file, a mailto link and the
		// absolute far URL.
		pages.put("/index.html", new String[] {"text/html; charset=UTF-8",
				"<html><head><title>Home page</title></head><body><p>welcome zebra</p>"
						+ "<a href=\"page2.html\">next</a> <a href=\"docs/report.txt\">report</a>"
						+ " <a href=\"mailto:someone@example.com\">mail</a> <a href=\"" + farUrl + "\">far</a>"
						+ "</body></html>"});
		// page2 links back to index.html, so the cache has to recognise a URL it has already seen.
		pages.put("/page2.html", new String[] {"text/html; charset=UTF-8",
				"<html><head><title>Second page</title></head><body>giraffe savanna"
						+ " <a href=\"index.html\">home</a></body></html>"});
		pages.put("/docs/report.txt", new String[] {"text/plain", "quarterly aardvark numbers"});
		near = serve("127.0.0.1", pages);
		base = "http://127.0.0.1:" + near.getAddress().getPort();
	}

	@After
	public void tearDown() {
		near.stop(0);
		far.stop(0);
	}

	private IndexSearcher crawl(DefaultURLCache cache) throws Exception {
		RAMDirectory dir = new RAMDirectory();
		// create=true starts an empty index, and UNLIMITED keeps every token of long fields.
		IndexWriter writer = new IndexWriter(dir, new StandardAnalyzer(), true, IndexWriter.MaxFieldLength.UNLIMITED);
		Crawler crawler = new Crawler(new ConnectionManager());
		crawler.setUrlcache(cache);
		crawler.crawl(new String[] {base + "/index.html"}, writer);
		// The writer is closed before the searcher opens, so the added documents are visible to
		// it.
		writer.close();
		return new IndexSearcher(dir);
	}

	private static Set<String> urls(IndexSearcher searcher, String text) throws Exception {
		// title and content are the default fields, so bare words search both, while
		// "title:second" searches the title alone.
		WebMultiFieldQueryParser parser = new WebMultiFieldQueryParser(new String[] {"title", "content"}, new StandardAnalyzer());
		Query q = parser.parse(text);
		TopDocs hits = searcher.search(q, null, 10);
		Set<String> found = new HashSet<String>();
		for (ScoreDoc sd : hits.scoreDocs)
			found.add(searcher.doc(sd.doc).get("url"));
		return found;
	}

	@Test
	public void crawlsLinkedPagesAndFindsThemByTheirWords() throws Exception {
		DefaultURLCache cache = new DefaultURLCache();
		IndexSearcher searcher = crawl(cache);
		// Three documents: index, page2 and report.txt. The mailto link and the far page are not
		// indexed.
		assertEquals(3, searcher.maxDoc());
		assertEquals(Collections.singleton(base + "/index.html"), urls(searcher, "zebra"));
		assertEquals(Collections.singleton(base + "/page2.html"), urls(searcher, "savanna"));
		assertEquals(Collections.singleton(base + "/docs/report.txt"), urls(searcher, "aardvark"));
		assertEquals(Collections.singleton(base + "/page2.html"), urls(searcher, "title:second"));
		// Two hits show that a document matching either word is returned.
		assertEquals(2, urls(searcher, "zebra giraffe").size());
		// the page on another host is one step away, beyond the default depth of 0
		assertFalse(fetched.contains("/far.html"));
		assertTrue(urls(searcher, "walrus").isEmpty());
		// each URL once, the start page linked back to included
		assertEquals(3, cache.size());
		URLEntry home = cache.getEntry(new java.net.URL(base + "/index.html"), null);
		// Two references: the start URL itself and the link back from page2.
		assertEquals(2, home.getRefCounter());
		assertEquals("default", home.getGroupid());
		searcher.close();
	}

	@Test
	public void deeperCacheFollowsOtherHosts() throws Exception {
		DefaultURLCache cache = new DefaultURLCache();
		// Depth 1 lets the crawl follow the far page one link away, and putGroupid assigns that
		// host to "partners".
		cache.setMaxDeepth(1);
		cache.putGroupid("127.0.0.2", "partners");
		IndexSearcher searcher = crawl(cache);
		Set<String> found = urls(searcher, "walrus");
		assertEquals(1, found.size());
		URLEntry farEntry = cache.getEntry(new java.net.URL(found.iterator().next()), null);
		assertEquals(1, farEntry.getDeepth());
		assertEquals("partners", farEntry.getGroupid());
		searcher.close();
	}

	@Test
	public void tokenizerUsesTheAnalyzer() {
		assertEquals(Arrays.asList("quick", "brown", "foxes"),
				Arrays.asList(new DefaultTokenizer(new StandardAnalyzer()).tokenize("The Quick, brown FOXES!")));
	}

	@Test
	public void dictionarysMergesWordLists() throws Throwable {
		File src = tmp.newFolder("src");
		// Source files are GBK-encoded with CRLF lines. The expected output shows words split at
		// punctuation and spaces, "abc" and "（x）" dropped, the duplicate "中文" kept once, the words
		// sorted, and the result written as UTF-8.
		Files.write(new File(src, "a.txt").toPath(), "中文，词语\r\nabc 中文\r\n".getBytes("GBK"));
		Files.write(new File(src, "b.txt").toPath(), "词典（x）\r\n".getBytes("GBK"));
		// An empty subfolder inside the source folder, which the merge must pass over.
		tmp.newFolder("src", "sub");
		File dest = new File(tmp.getRoot(), "all.txt");
		new Dictionarys().combine(new FileResource(src), new FileResource(dest), "UTF-8", true);
		assertEquals("中文\r\n词典\r\n词语\r\n", new String(Files.readAllBytes(dest.toPath()), "UTF-8"));
	}
}
