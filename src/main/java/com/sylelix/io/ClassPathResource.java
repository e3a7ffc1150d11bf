/*
 * Locates a resource by its class-path path through a given class loader, or through
 * SingletonClassLoader when none is given, and supplies url() for the stream and equality logic of
 * AbstractResource. The path is kept without a leading slash, and a trailing slash marks a
 * directory. Listing, writing, deleting, naming and sizing go through the java.io.File that
 * FileUtil makes from the resolved URL. When that file path points inside an archive, the
 * archive's entries are scanned instead of the file system. A static block registers converters
 * for this class and its array type with ConvertUtil.
 */
package com.sylelix.io;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.lang.SingletonClassLoader;
import com.sylelix.lang.StringUtil;
import com.sylelix.lang.converters.ArrayConverter;
import com.sylelix.lang.converters.ConvertUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ClassPathResource extends AbstractResource {

	private String _path;
	private ClassLoader _classLoader;

	public ClassPathResource(final String path) {
		this(path, null);
	}

	public ClassPathResource(final String path, final ClassLoader classLoader) {
		super();

		Assert.notNull(path, "path");

		// A leading slash is stripped, so "/conf/app.xml" and "conf/app.xml" name the same
		// resource.
		_path = revise(path);
		_classLoader = classLoader;
	}

	/**
	 * Method Resource.Resource[] children
	 */
	public Resource[] children() throws EIOException {
		final File file = this.toFile();
		String[] paths = (String[])null;
		// A "!" followed by the separator marks a path inside an archive; the part before the
		// marker is opened as a zip file.
		final int index = file.getPath().indexOf("!" + File.separator);

		if(index > 0) {
			final String zpath = file.getPath().substring(0, index);
			String parent = _path;

			if( !parent.endsWith("/")) {
				parent = (new StringBuffer(parent)).append("/").toString();
			}

			// Entry names are cut after the parent prefix, so entry "conf/a.xml" under "conf/"
			// yields "a.xml".
			final int len = parent.length();
		    ZipFile zf = null;

			try {
				zf = new ZipFile(zpath);

				final Enumeration en = zf.entries();

				while(en.hasMoreElements()) {
					final String name = ((ZipEntry)en.nextElement()).getName();

					if(isChild(parent, name)) {
						paths = (String[])ArrayUtil.addElement(paths, name.substring(len), String.class);
					}
				}
			} catch(IOException e) {
				throw new EIOException(file.getPath(), e);
			} finally {
				if(zf != null) {
					try {
						zf.close();
					} catch(IOException ioe) {
						// ignore
					}
				}
			}
		} else {
			// Subdirectories get a trailing slash so the resources created below report
			// isDirectory() as true.
			paths = file.list();

			for(int i = 0; (paths != null) && (i < paths.length); i++) {
				if(new File(file, paths[i]).isDirectory()) {
					paths[i] = paths[i] + "/";
				}
			}
		}

		if(paths == null)
			return null;

		final int len = paths.length;
		final ClassPathResource[] cpr = new ClassPathResource[len];

		// Each name is resolved against this path by createRelative, which needs this resource to
		// resolve to a URL.
		for(int i = 0; i < len; i++) {
			cpr[i] = (ClassPathResource)this.createRelative(paths[i]);
		}

		return cpr;
	}

	/**
	 * Method Resource.boolean isDirectory
	 */
	public boolean isDirectory() {
		return _path.endsWith("/");
	}

	/**
	 * Accepts direct children only: with parent "a/b/", the names "a/b/c.txt" and "a/b/d/" match,
	 * while "a/b/d/e.txt" and "a/b/" itself do not.
	 */
	private boolean isChild(final String parent, final String name) {
		if(name.equals(parent))
			return false;

		if( !name.startsWith(parent))
			return false;

		final String sub = name.substring(parent.length());

		if(sub.indexOf('/') < 0)
			return true;

		if((StringUtil.appear(sub, "/") == 1) && sub.endsWith("/")) {
			return true;
		}

		return false;
	}

	/**
	 * Method Resource.Resource createRelative
	 */
	public Resource createRelative(final String relativePath)
		throws EIOException {
		final String rp = this.revise(relativePath);
		String path = _path;

		// This path must resolve here. When it is a regular file, the relative path starts from
		// its parent path, so "other.xml" next to "conf/app.xml" becomes "conf/other.xml". A
		// top-level file resolves from the class-path root, because the leading slash is stripped
		// again.
		if(toFile().isFile()) {
			path = this.parentPath();

			if(path == null)
				path = "";
		}

		if(path.endsWith("/")) {
			return new ClassPathResource(path + rp, _classLoader);
		} else {
			return new ClassPathResource(path + "/" + rp, _classLoader);
		}
	}

	/**
	 * Method Resource.OutputStream createOutputStream
	 */
	public OutputStream createOutputStream() throws EIOException {
		try {
			return new FileOutputStream(this.toFile());
		} catch(FileNotFoundException e) {
			throw new EIOException(e);
		}
	}

	/**
	 * Method Resource.void delete
	 */
	public void delete() throws EIOException {
		// File.delete reports failure only by returning false, which is turned into an
		// EIOException here.
		if( !this.toFile().delete()) {
			throw new EIOException(new StringBuffer(this.toDescription()).append(" cannot be deleted").toString());
		}
	}

	/**
	 * Method Resource.String name
	 */
	public String name() {
		// Any failure, such as an unresolvable URL, is returned as the exception text instead of
		// being thrown.
		try {
			return this.toFile().getName();
		} catch(Throwable t) {
			return t.toString();
		}
	}

	/**
	 * Method Resource.Resource parent
	 */
	public Resource parent() throws EIOException {
		final String path = this.parentPath();

		if(path == null)
			return null;

		return new ClassPathResource(path, _classLoader);
	}

	/**
	 * Method URL url
	 */
	public URL url() throws EIOException {
		URL url = null;
		ClassLoader cl = _classLoader;

		if(cl == null)
			cl = SingletonClassLoader.getInstance();

		// The path carries no leading slash because ClassLoader.getResource takes names relative
		// to the class-path root.
		url = cl.getResource(_path);

		if(url == null) {
			throw new EIOException(new StringBuffer(this.toDescription()).append(" cannot be resolved to URL because it does not exist")
																		.toString());
		}

		return url;
	}

	/**
	 * Method String toDescription
	 */
	public String toDescription() {
		// Used by AbstractResource.equals and hashCode, so two instances with the same path are
		// equal even with different class loaders.
		return new String(_path);
	}

	private String revise(final String path) {
		if(path == null)
			return null;

		String str = (new StringBuffer()).append(path).toString();

		if(str.startsWith("/")) {
			str = str.substring(1);
		}

		return str;
	}

	private File toFile() throws EIOException {
		return FileUtil.toFile(this.url());
	}

	private String parentPath() {
		String str = _path;

		// A directory's trailing slash is dropped first so its own parent is found. For example,
		// "a/b/" gives "a/", "a/b/c.txt" gives "a/b/", and a top-level "a" gives null.
		if(str.endsWith("/")) {
			str = str.substring(0, str.length() - 1);
		}

		final int i = str.lastIndexOf('/');

		if(i <= 0)
			return null;

		return str.substring(0, i + 1);
	}

	/**
	 * An unresolvable URL reports length 0 rather than throwing.
	 */
	public long length() {
		try {
			return this.toFile().length();
		} catch(EIOException e) {
			return 0L;
		}
	}

    /**
     * Class objects cached for the registration below, filled in by Class.forName on first use.
     */
    static Class selfClass;
    static Class arrayClass;

	// Register data type conversion process class
	static {
	    try {
    		ConvertUtil.register( selfClass != null ? selfClass : ( selfClass = Class.forName( "com.sylelix.io.ClassPathResource" ) ), new ClassPathResourceConverter());
            ConvertUtil.register( arrayClass != null ? arrayClass : ( arrayClass = Class.forName( "[Lcom.sylelix.io.ClassPathResource;" ) ), new ArrayConverter(null));
    	} catch(ClassNotFoundException e) {
    	    // A missing class aborts class initialisation with NoClassDefFoundError.
    	    throw new NoClassDefFoundError(e.getMessage());
    	}
    }
}
