/*
 * Crawls a list of start URLs, turns each fetched resource into a Lucene document according to its
 * file type, and follows the links in HTML pages depth-first. The public crawl gets the URL cache
 * and hands it to the private recursive crawl. For each URL, that method cleans the string, asks
 * the cache whether to visit it, fetches the metadata, waits the optional interval, indexes it
 * through process and, for HTML, recurses on the links that getContainedUrls extracts. The one
 * URLCache is shared across the whole recursion. Its check-then-add step is done under a lock on
 * the cache object.
 */
package com.sylelix.search;

import com.sylelix.io.BufferedResource;
import com.sylelix.io.EIOException;
import com.sylelix.io.URLMetadata;
import com.sylelix.io.URLResource;
import com.sylelix.io.extract.DBFTextExtractor;
import com.sylelix.io.extract.ExcelTextExtractor;
import com.sylelix.io.extract.ExtractException;
import com.sylelix.io.extract.FlatTextExtractor;
import com.sylelix.io.extract.HTMLTextExtractor;
import com.sylelix.io.extract.PDFTextExtractor;
import com.sylelix.io.extract.PPTTextExtractor;
import com.sylelix.io.extract.RTFTextExtractor;
import com.sylelix.io.extract.WordTextExtractor;
import com.sylelix.io.extract.ZIPTextExtractor;
import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.LogFactory;

import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.lucene.index.IndexWriter;
import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.http.ConnectionManager;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.lexer.Page;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.FrameTag;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.ParserException;
import org.htmlparser.util.ParserUtils;
import org.htmlparser.visitors.TagFindingVisitor;

public class Crawler {
    
    private static final Log LOG = LogFactory.getLog(Crawler.class.getName());
    
    /**
     * Passed to every URLResource this crawler creates, so all fetches use the same connection
     * settings.
     */
    private ConnectionManager _connManager;
    
    /**
     * Created lazily by getUrlcache; it keeps its visited URLs between calls to crawl unless it is
     * replaced or cleared.
     */
    private URLCache          _urlcache;
    
    /**
     * Milliseconds to sleep before indexing each accepted URL; zero or negative means no pause.
     */
    private long              _interval;
    
    public Crawler(ConnectionManager connManager) {
        _connManager = connManager;
    }
    
    /**
     * The first call creates a DefaultURLCache and keeps it, so later calls return the same
     * instance.
     */
    public URLCache getUrlcache() {
        if (_urlcache == null) {
            _urlcache = new DefaultURLCache();
        }
        return _urlcache;
    }

    public void setUrlcache(URLCache urlcache) {
        this._urlcache = urlcache;
    }

    public long getInterval() {
        return _interval;
    }

    public void setInterval(long interval) {
        this._interval = interval;
    }
    
    /**
     * Starts with a null parent, so each start URL is treated as a root by the cache.
     */
    public void crawl(String[] urls, IndexWriter indexWriter) {
        URLCache urlcache = getUrlcache();
        crawl(urls, null, urlcache, indexWriter);
    }
    
    private void crawl(String[] urls, URL parent, URLCache urlcache, IndexWriter indexWriter) {
        for (int i = 0, len = urls == null ? 0 : urls.length; i < len; i++) {
            try {
                if (urls[i] == null || urls[i].length() == 0){
                    continue;
                }
                urls[i] = urls[i].trim();
                if (urls[i].endsWith("/")){
                    urls[i] = urls[i].substring(0, urls[i].length() - 1);
                }
                // A string of only whitespace, or just "/", is empty at this point and is skipped.
                if (urls[i].length() == 0){
                    continue;
                }
                // The upper-case copy is used only for filtering; the URL is built from the
                // original case.
                String u = urls[i].toUpperCase();
                if (!isValidUrl(u)){
                    continue;
                }
                // A malformed string throws here, and the catch at the end of the loop logs it and
                // moves on.
                URL url = new URL(urls[i]);
                URLEntry urlentry = null;
                // Holding the cache's lock across both calls stops two threads that share the
                // cache from both claiming the same URL.
                synchronized (urlcache) {
                    if (!urlcache.isToBeAddressed(url, parent)){
                        continue;
                    }
                    urlentry = urlcache.add(url, parent);
                }
                // The same metadata object is used by process and then by getContainedUrls, which
                // each read the resource again.
                URLMetadata metadata = new URLMetadata(new BufferedResource(new URLResource(url, _connManager)));
                if (LOG.isDebugEnabled()){
                    LOG.debug(urls[i]);
                }
                // Interruption during the sleep keeps the interrupted flag set and ends this crawl.
                if (_interval > 0){
                    try{
                        Thread.sleep(_interval);
                    } catch(InterruptedException e){
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                // Indexing comes before link following, so a page is in the index before its
                // children are visited.
                process(metadata, indexWriter, urlentry);
                if (metadata.isHtml()){
                    // Passing this URL as parent lets the cache compute the children's depth and
                    // count references to this page.
                    crawl(getContainedUrls(metadata), url, urlcache, indexWriter);
                }
            } catch(Throwable t){
                LOG.warn(urls[i] + "   " + t);
            }
        } //for
    }
    
    /**
     * Parses the page with its detected encoding and returns the resolved link targets of all A,
     * FRAME and IFRAME tags, in that tag order. The array grows by one element per tag found.
     */
    private String[] getContainedUrls(URLMetadata metadata) throws UnsupportedEncodingException, EIOException, ParserException {
        Page page = new Page(metadata.getResource().createInputStream(), metadata.getEncoding());
        // The page's own URL is what reviseUrl resolves relative links against.
        page.setUrl(metadata.getUrl().toString());
        Parser parser = new Parser(new Lexer(page));
        parser.setEncoding(metadata.getEncoding());
        TagFindingVisitor visitor = new TagFindingVisitor(new String[] {"A", "FRAME", "IFRAME"});
        parser.visitAllNodesWith(visitor);
        // Starts empty so that a page with no links returns a zero-length array rather than null.
        String[] urls = new String[0];
        Node nodes[];
        Node node;
        LinkTag tag;
        FrameTag ftag;
        TagNode ttag;
        // Index k follows the order of the names given to the visitor: 0 for A, 1 for FRAME and 2
        // for IFRAME.
        for (int k = 0, count = 3; k < count; k++) {
            for (int i = 0, len = (nodes = visitor.getTags(k)) == null ? 0 : nodes.length; i < len; i++) {
                node = nodes[i];
                if (node instanceof LinkTag) {
                    tag = (LinkTag) node;
                    urls = (String[]) ArrayUtil.addElement(urls, reviseUrl(tag.getAttribute("HREF"), tag.getPage()), String.class);
                    continue;
                }
                if (node instanceof FrameTag) {
                    ftag = (FrameTag) node;
                    urls = (String[]) ArrayUtil.addElement(urls, reviseUrl(ftag.getAttribute("SRC"), ftag.getPage()), String.class);
                    continue;
                }
                // Only IFRAME nodes reach this point, read as plain tag nodes; their SRC attribute
                // is taken like a frame's.
                ttag = (TagNode) node;
                urls = (String[]) ArrayUtil.addElement(urls, reviseUrl(ttag.getAttribute("SRC"), ttag.getPage()), String.class);
            } //for
        } //for
        return urls;
    }
    
    private String reviseUrl(String url, Page page) {
        String ret = url;
        if (ret != null) {
            ret = ParserUtils.removeChars(ret, '\n');
            ret = ParserUtils.removeChars(ret, '\r');
        }
        if (page != null) {
            ret = page.getAbsoluteURL(ret, true);
        }
        return ret;
    }
    
    private boolean isValidUrl(String u) {
        if (u == null || u.length() == 0) {
            return false;
        }
        if (u.startsWith("JAVASCRIPT")
                || u.indexOf("#") >= 0
                || u.startsWith("MAILTO:")
                || u.indexOf("TENCENT:") >= 0
                || u.startsWith("\\")
                || u.startsWith("'")
                || u.startsWith("+")
                || u.startsWith("\"")
                || u.startsWith("/")) {
            return false;
        }
        return true;
    }
    
    /**
     * Picks a parser from the type that judgeFileType reports. An unrecognised type leaves entry
     * null, so nothing is indexed. Failures are logged rather than thrown, so crawl still follows
     * the links of an HTML page that failed to index.
     */
    private void process(URLMetadata metadata, IndexWriter indexWriter, URLEntry urlentry) {
        Entry entry = null;
        try{
            String ftype = metadata.judgeFileType();
            if ("html".equals(ftype)){ //HTML
                entry = parseHtml(metadata, urlentry);
            } else if ("xls".equals(ftype)){ //Excel
                entry = parseExcel(metadata, urlentry);
            } else if ("doc".equals(ftype)){ //Word
                entry = parseWord(metadata, urlentry);
            } else if ("ppt".equals(ftype)){ //PPT
                entry = parsePPT(metadata, urlentry);
            } else if ("rtf".equals(ftype)){ //RTF
                entry = parseRTF(metadata, urlentry);
            } else if ("pdf".equals(ftype)){ //PDF
                entry = parsePDF(metadata, urlentry);
            } else if ("dbf".equals(ftype)){ //DBF
                entry = parseDBF(metadata, urlentry);
            } else if ("zip".equals(ftype)) { //ZIP
                entry = parseZIP(metadata, urlentry);
            } else if ("txt".equals(ftype) || "csv".equals(ftype) || "log".equals(ftype) 
                    || "bat".equals(ftype) || "c".equals(ftype) || "h".equals(ftype) || "cpp".equals(ftype) 
                    || "java".equals(ftype) || "xml".equals(ftype)){ //TXT
                entry = parseFLAT(metadata, ftype, urlentry);
            }
            if (entry != null){
                indexWriter.addDocument(entry.toDocument());
            }
        } catch (Throwable t){
            LOG.warn(metadata.getUrl() + "   " + t);
        }
    }
    
    /**
     * HTML is the only type whose title comes from the content; the extractor is given the
     * detected charset first.
     */
    private Entry parseHtml(URLMetadata metadata, URLEntry urlentry) throws ExtractException {
        Entry entry = new Entry();
        entry.setUrl(metadata.getUrl().toString());
        entry.setFileType("html");
        entry.setGroupid(urlentry.getGroupid());
        HTMLTextExtractor extractor = new HTMLTextExtractor();
        extractor.setCharSet(metadata.getEncoding());
        entry.setContent(extractor.extract(metadata.getResource()));
        // The title is read only after extract has run on the resource.
        entry.setTitle(extractor.getTitle());
        return entry;
    }
    
    /**
     * Like the other non-HTML parsers, this one takes the title from the metadata's escaped
     * attachment name and the content from the matching extractor.
     */
    private Entry parseExcel(URLMetadata metadata, URLEntry urlentry) throws ExtractException {
        Entry entry = new Entry();
        entry.setUrl(metadata.getUrl().toString());
        entry.setFileType("xls");
        entry.setGroupid(urlentry.getGroupid());
        entry.setTitle(metadata.getEscapedAttachment());
        ExcelTextExtractor extractor = new ExcelTextExtractor();
        entry.setContent(extractor.extract(metadata.getResource()));
        return entry;
    }
    
    private Entry parseWord(URLMetadata metadata, URLEntry urlentry) throws ExtractException {
        Entry entry = new Entry();
        entry.setUrl(metadata.getUrl().toString());
        entry.setFileType("doc");
        entry.setGroupid(urlentry.getGroupid());
        entry.setTitle(metadata.getEscapedAttachment());
        WordTextExtractor extractor = new WordTextExtractor();
        entry.setContent(extractor.extract(metadata.getResource()));
        return entry;
    }
    
    private Entry parsePPT(URLMetadata metadata, URLEntry urlentry) throws ExtractException {
        Entry entry = new Entry();
        entry.setUrl(metadata.getUrl().toString());
        entry.setFileType("ppt");
        entry.setGroupid(urlentry.getGroupid());
        entry.setTitle(metadata.getEscapedAttachment());
        PPTTextExtractor extractor = new PPTTextExtractor();
        entry.setContent(extractor.extract(metadata.getResource()));
        return entry;
    }
    
    private Entry parsePDF(URLMetadata metadata, URLEntry urlentry) throws ExtractException {
        Entry entry = new Entry();
        entry.setUrl(metadata.getUrl().toString());
        entry.setFileType("pdf");
        entry.setGroupid(urlentry.getGroupid());
        entry.setTitle(metadata.getEscapedAttachment());
        PDFTextExtractor extractor = new PDFTextExtractor();
        entry.setContent(extractor.extract(metadata.getResource()));
        return entry;
    }
    
    private Entry parseDBF(URLMetadata metadata, URLEntry urlentry) throws ExtractException {
        Entry entry = new Entry();
        entry.setUrl(metadata.getUrl().toString());
        entry.setFileType("dbf");
        entry.setGroupid(urlentry.getGroupid());
        entry.setTitle(metadata.getEscapedAttachment());
        DBFTextExtractor extractor = new DBFTextExtractor();
        entry.setContent(extractor.extract(metadata.getResource()));
        return entry;
    }
    
    private Entry parseRTF(URLMetadata metadata, URLEntry urlentry) throws ExtractException {
        Entry entry = new Entry();
        entry.setUrl(metadata.getUrl().toString());
        entry.setFileType("rtf");
        entry.setGroupid(urlentry.getGroupid());
        entry.setTitle(metadata.getEscapedAttachment());
        RTFTextExtractor extractor = new RTFTextExtractor();
        entry.setContent(extractor.extract(metadata.getResource()));
        return entry;
    }
    
    /**
     * Keeps the exact detected type, so txt, csv, java and the others remain distinct in the
     * fileType field.
     */
    private Entry parseFLAT(URLMetadata metadata, String fileType, URLEntry urlentry) throws ExtractException {
        Entry entry = new Entry();
        entry.setUrl(metadata.getUrl().toString());
        entry.setFileType(fileType);
        entry.setGroupid(urlentry.getGroupid());
        entry.setTitle(metadata.getEscapedAttachment());
        FlatTextExtractor extractor = new FlatTextExtractor();
        entry.setContent(extractor.extract(metadata.getResource()));
        return entry;
    }
    
    private Entry parseZIP(URLMetadata metadata, URLEntry urlentry) throws ExtractException {
        Entry entry = new Entry();
        entry.setUrl(metadata.getUrl().toString());
        entry.setFileType("zip");
        entry.setGroupid(urlentry.getGroupid());
        entry.setTitle(metadata.getEscapedAttachment());
        ZIPTextExtractor extractor = new ZIPTextExtractor();
        entry.setContent(extractor.extract(metadata.getResource()));
        return entry;
    }
    
    
}
