package com.sylelix.io;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;

/**
 * A readable and writable resource: a file, a class path entry, a URL, an FTP file or bytes in
 * memory. Directories list their children, and relative paths resolve against the resource.
 * Resources are kept in serializable beans (URLMetadata, ETLJob, configurator infos).
 */
public interface Resource extends Serializable {

	/**
	 * Returns the direct children, or null when this is not a listable directory.
	 */
	Resource[] children() throws EIOException;

	boolean isDirectory();

	InputStream createInputStream() throws EIOException;

	OutputStream createOutputStream() throws EIOException;

	Resource createRelative(String relativePath) throws EIOException;

	void delete() throws EIOException;

	boolean exists();

	String name();

	Resource parent() throws EIOException;

	String toDescription();

	URL url() throws EIOException;

	URLConnection openURLConnection() throws EIOException;

	long length();

	void rename(String name) throws EIOException;
}
