/*
 * A Resource backed by a java.net.URL, which can open its connections through an htmlparser
 * ConnectionManager. File-system operations such as isDirectory, delete, length, children and the
 * output-stream fallback work on the local file that FileUtil.toFile derives from the URL.
 * children lists a real directory, or, for paths containing "!" plus a separator, the zip entries
 * directly below the inner path. Each child is built through createRelative, which resolves
 * against this URL and carries the same connection manager. Loading the class registers converters
 * for URLResource and URLResource[] with ConvertUtil.
 */
package com.sylelix.io;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.lang.StringUtil;
import com.sylelix.lang.converters.ArrayConverter;
import com.sylelix.lang.converters.ConvertUtil;

import org.htmlparser.http.ConnectionManager;

/**
 * An resource for url. It provides a way to transform a java.lang.String path to a url resource.
 *
 */
public class URLResource extends AbstractResource {
    /**
     * Set once by a constructor and never null, since every constructor asserts its argument.
     */
    private java.net.URL _url;

    /**
     * A connection manager for this url.
     */
    private transient ConnectionManager _connManager;

    static {
        // Runs when the class is loaded, so ConvertUtil knows both converters as soon as the class
        // is first used.
        ConvertUtil.register(URLResource.class, new URLResourceConverter(null));
        ConvertUtil.register(URLResource[].class, new ArrayConverter(null));
    }

    public URLResource(java.lang.String path) throws java.net.MalformedURLException {
        Assert.notNull(path, "path");
        _url = new java.net.URL(path);
    }

    /**
     * connManager may be null, in which case openURLConnection falls back to the inherited way of
     * connecting.
     */
    public URLResource(java.lang.String path, ConnectionManager connManager) throws java.net.MalformedURLException {
        Assert.notNull(path, "path");
        _url = new java.net.URL(path);
        _connManager = connManager;
    }

    public URLResource(java.net.URL url) {
        Assert.notNull(url, "url");
        _url = url;
    }

    public URLResource(java.net.URL url, ConnectionManager connManager) {
        Assert.notNull(url, "url");
        _url = url;
        _connManager = connManager;
    }

    /**
     * If the inherited method fails, a FileOutputStream on the URL's local file is tried. If that
     * also fails, the first EIOException is rethrown rather than the second error.
     */
    public java.io.OutputStream createOutputStream()
        throws EIOException  {
        try {
            return super.createOutputStream();
        }
        catch (EIOException ex) {
            try {
                return new java.io.FileOutputStream(toFile());
            }
            catch (Throwable th) {
                throw ex;
            }
        }
    }

    public Resource createRelative(java.lang.String relativePath) throws EIOException {
        if (relativePath.startsWith("/")) {
            relativePath = relativePath.substring(1);
        }
        try {
            return new URLResource(new java.net.URL(_url, relativePath), _connManager);
        }
        catch (java.net.MalformedURLException ex) {
            throw new EIOException(ex);
        }
    }


    public boolean isDirectory() {
        return toFile().isDirectory();
    }

    public void delete() throws EIOException {
        // Failure is reported only if the file still exists afterwards, so deleting a file that is
        // already gone is not an error.
        if (!toFile().delete() && toFile().exists()) {
            throw new EIOException(toDescription() + " cannot be deleted.");
        }
    }

    public java.lang.String name() {
        return new java.io.File(url().getFile()).getName();
    }

    public Resource[] children() throws EIOException {
        java.io.File file = toFile();
        java.lang.String[] paths = (java.lang.String[])null;
        // Marks a path inside an archive. For /x/lib.jar!/docs, zpath is /x/lib.jar and parent is
        // "docs/". The +2 skips "!" and the one-character separator.
        int index = file.getPath().indexOf("!" + java.io.File.separator);
        if (index > 0) {
            java.lang.String zpath = file.getPath().substring(0, index);
            java.lang.String parent = file.getPath().substring(index + 2);
            if (!parent.endsWith("/")) {
                parent = parent + "/";
            }
            int len = parent.length();
            try {
                // The zip file is closed in the finally block whatever happens, and errors from
                // close are ignored.
                java.util.zip.ZipFile zf = new java.util.zip.ZipFile(zpath);
                try {
                    java.util.Enumeration entries = zf.entries();
                    while (entries.hasMoreElements()) {
                        java.lang.String name = ((java.util.zip.ZipEntry)entries.nextElement()).getName();
                        if (isChild(parent, name)) {
                            // Stores names relative to parent: with parent "docs/", "docs/a.txt"
                            // becomes "a.txt" and "docs/sub/" becomes "sub/".
                            paths = (java.lang.String[])ArrayUtil.addElement(paths, name.substring(len), java.lang.String.class);
                        }
                    }
                }
                finally {
                    try {zf.close();} catch (Throwable th) {}
                }
            }
            catch (java.io.IOException ioex) {
                throw new EIOException(file.getPath(), ioex);
            }
        }
        else {
            paths = file.list();
        }
        // Null, not an empty array, when File.list fails or the path is not a directory, and also
        // when no zip entry matches.
        if (paths == null) return null;
        int len = paths.length;
        Resource[] urs = new Resource[len];
        java.lang.String dir = _url.getPath().endsWith("/") ? "" : name() + "/";
        for (int i = 0; i < len; i++) {
            urs[i] = createRelative(dir + paths[i]);
        }
        return urs;
    }

    /**
     * Accepts direct children only. With parent "docs/", "docs/a.txt" and "docs/sub/" are
     * children, while "docs/sub/b.txt" and "docs/" itself are not.
     */
    private boolean isChild(java.lang.String parent, java.lang.String name) {
        if (name.equals(parent)) return false;

        if (name.startsWith(parent) == false) return false;

        java.lang.String sub = name.substring(parent.length());

        if (sub.indexOf('/') < 0) return true;

        if (StringUtil.appear(sub, "/") == 1 && sub.endsWith("/")) {
            return true;
        }

        return false;
    }

    public Resource parent() throws EIOException {
        // A file's parent is its own directory ("."), a directory's the one above ("..").
        return createRelative(_url.getPath().endsWith("/") ? ".." : ".");
    }

    public java.net.URL url() {
        return _url;
    }

    public long length() {
        return toFile().length();
    }

    private java.io.File toFile() {
        // Every file-based method goes through this conversion, so they work only where FileUtil
        // can map the URL to a File.
        return FileUtil.toFile(url());
    }

    public java.net.URLConnection openURLConnection()
        throws EIOException {
        // Any Throwable from the connection manager is wrapped in EIOException.
        if (_connManager != null) {
            try {
                return _connManager.openConnection(_url);
            }
            catch (Throwable th) {
                throw new EIOException(th);
            }
        }
        else {
            return super.openURLConnection();
        }
    }
}
