/*
 * Collects metadata for a URL by opening one connection while the object is being built, then
 * serves the stored values through getters. The constructor runs parse, which reads the URL parts,
 * then the response headers. It flags a gzip body on a BufferedResource and picks a charset from
 * the Content-Type parameters, falling back to CharsetDetector. It then takes an attachment
 * filename from Content-Disposition. The encoding field is shared by the Content-Encoding header
 * value and the charset, and later steps check it for null or "gzip" to decide whether to
 * overwrite it. judgeFileType hands the content type, attachment name, URL text and resource to
 * FileTypeDetector.
 */
package com.sylelix.io;

import com.sylelix.io.extract.CharsetDetector;
import com.sylelix.lang.StringUtil;

import java.io.Serializable;

/**
 * A metadata of an URL entity.
 *
 * URLMetadata is a serializable class.
 *
 */
public class URLMetadata implements Serializable {
    /**
     * the host of the url.
     */
    private java.lang.String host;

    /**
     * the path of the url;
     */
    private java.lang.String path;

    /**
     * the port of the url.
     */
    private int port;

    /**
     * the protocol of the url such as "http". "https", "mailto" and others.
     */
    private java.lang.String protocol;


    /**
     * URL taken from the resource; every other field is derived from it or from the connection
     * opened on the resource.
     */
    private java.net.URL url;


    private Resource resource;

    private java.lang.String encoding;

    private java.lang.String contentType;

    private java.lang.String transferEncoding;

    private java.lang.String rawAttachment;

    private java.lang.String escapedAttachment;

    private java.lang.String cookies;

    private long expiration;

    private java.lang.String server;


    /**
     * Wraps the text in a URLResource, so a string that is not a valid URL fails here with
     * MalformedURLException before any connection is made.
     */
    public URLMetadata(java.lang.String url) throws EIOException, java.net.MalformedURLException {
        this(new URLResource(url));
    }

    /**
     * The url must be set before parse runs, because parse reads it first; an IOException from
     * parse is rethrown wrapped in EIOException.
     */
    public URLMetadata(Resource resource) throws EIOException {
        this.url = resource.url();
        this.resource = resource;

        try {
            parse();
        }
        catch (java.io.IOException ex) {
            throw new EIOException(ex);
        }
    }

    /**
     * Parses and initialize the metadata of the url.
     */
    private void parse() throws java.io.IOException, EIOException {
        this.protocol = url.getProtocol();

        // java.net.URL returns -1 when the URL names no explicit port, so a port of -1 means the
        // default for the protocol.
        this.port = url.getPort();
        this.host = url.getHost();
        this.path = url.getPath();

        java.net.URLConnection conn = resource.openURLConnection();
        // Starts as the Content-Encoding header, such as "gzip"; the steps below may replace it
        // with a charset, so this one field ends up holding either kind of value.
        this.encoding = conn.getContentEncoding();
        this.contentType = conn.getContentType();
        this.cookies = conn.getHeaderField("Set-Cookie");
        this.expiration = conn.getExpiration();

        this.server = conn.getHeaderField("Server");
        this.transferEncoding = conn.getHeaderField("Transfer-Encoding");

        // A gzip Content-Encoding is passed on only to a BufferedResource; other resource types
        // are left unflagged.
        if (this.encoding != null && "gzip".equalsIgnoreCase(this.encoding)) {
            if (resource instanceof BufferedResource) {
                ((BufferedResource) resource).setGzip(true);
            }
        }

        // Example: "text/html; charset=UTF-8" splits into "text/html" and "charset=UTF-8", which
        // gives contentType "text/html" and encoding "utf-8". A value with no parameters is not
        // trimmed or lowercased.
        java.lang.String[] tokens = StringUtil.split(contentType, "; ");
        int len = tokens == null ? 0 : tokens.length;
        if (len > 1) {
            this.contentType = tokens[0].trim().toLowerCase();
            for (int i = 1; i < len; i++) {
                java.lang.String s = tokens[i].trim().toLowerCase();
                if (s.length() == 0) continue;

                if (s.indexOf("charset=") >= 0) {
                    // A charset parameter overrides only a missing or "gzip" encoding; with
                    // Content-Encoding "deflate" the charset is ignored and encoding stays
                    // "deflate".
                    if (this.encoding == null ||
                        "gzip".equalsIgnoreCase(this.encoding)) {
                        // Removes every "charset=" in the lowercased token, leaving the charset
                        // name, so the result is always lowercase.
                        this.encoding = StringUtil.replace(s, "charset=", "");
                    }
                }
            }
        }

        // CharsetDetector runs only when no usable value was found. Any Throwable it raises is
        // swallowed, so encoding can still end up null, empty or "gzip".
        if (this.encoding == null || this.encoding.length() == 0 ||
            "gzip".equalsIgnoreCase(this.encoding)) {
            try {
                CharsetDetector cd = new CharsetDetector(resource);
                this.encoding = cd.getCharset();
            } catch (Throwable th) {
                // detection failed; the encoding stays as it is
            }
        }

        //content disposition;
        java.lang.String disp = conn.getHeaderField("Content-Disposition");
        // Without a Content-Disposition header, rawAttachment and escapedAttachment stay null.
        if (disp == null || disp.length() == 0) return;

        tokens = StringUtil.split(disp, "; ");
        len = tokens == null ? 0 : tokens.length;
        if (len <= 1) return;

        // Only the first two tokens are examined: the first must contain "attachment" and the
        // second "filename=". Example: attachment; filename="a%20b.txt" gives the raw name
        // a%20b.txt.
        if (tokens[0].toLowerCase().indexOf("attachment") < 0) return;
        if (tokens[1].toLowerCase().indexOf("filename=") < 0) return;
        this.rawAttachment = StringUtil.replace(StringUtil.replace(tokens[1], "filename=", ""), "\"", "");

        // Percent-decodes the raw name with the found charset, or UTF-8 if none, so a%20b.txt
        // becomes "a b.txt". An unknown charset name makes decode throw
        // UnsupportedEncodingException, which the constructor wraps.
        this.escapedAttachment = java.net.URLDecoder.decode(rawAttachment,
            this.encoding == null ? "UTF-8" : this.encoding);
    }

    /**
     * True only when FileTypeDetector reports exactly "html".
     */
    public boolean isHtml() {
        return "html".equals(judgeFileType());
    }

    /**
     * Computed again on every call from the stored content type, attachment name and URL text,
     * together with the resource.
     */
    public java.lang.String judgeFileType() {
        return FileTypeDetector.detect(
            getContentType(), getRawAttachment(),
            getUrl().toString(), getResource());
    }

    public Resource getResource() {
        return this.resource;
    }

    public java.lang.String getContentType() {
        return this.contentType;
    }

    public java.lang.String getCookies() {
        return this.cookies;
    }

    /**
     * returns the encoding char set for the url.
     * Usually, it will be "utf-8" or "gb2312", or other encoding scheme.
     */
    public java.lang.String getEncoding() {
        // May hold a Content-Encoding value instead of a charset when no charset was found, and
        // may be null.
        return this.encoding;
    }

    public java.lang.String getEscapedAttachment() {
        return this.escapedAttachment;
    }

    public long getExpiration() {
        return this.expiration;
    }

    public java.lang.String getRawAttachment() {
        return this.rawAttachment;
    }

    public java.lang.String getServer() {
        return server;
    }

    public java.lang.String getTransferEncoding() {
        return this.transferEncoding;
    }

    public java.lang.String getHost() {
        return this.host;
    }

    public java.lang.String getPath() {
        return path;
    }

    public int getPort() {
        return this.port;
    }

    public java.lang.String getProtocol() {
        return this.protocol;
    }

    public java.net.URL getUrl() {
        return url;
    }
}
