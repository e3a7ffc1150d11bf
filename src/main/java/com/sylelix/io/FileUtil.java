package com.sylelix.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * File helpers: paths and URLs to files, parent directories, extensions and copying.
 */
public class FileUtil {

	public static File toFile(String path) {
		return new File(path);
	}

	/**
	 * A null parent leaves the child alone, as java.io.File does.
	 */
	public static File toFile(String parent, String child) {
		return new File(parent, child);
	}

	/**
	 * The file form of a URL. For "jar:file:/lib/a.jar!/res/x" this is "/lib/a.jar!/res/x", so
	 * callers can split at "!" and the separator. Escapes such as %20 are decoded.
	 */
	public static File toFile(URL url) {
		String s = url.toExternalForm();
		if(s.startsWith("jar:")) {
			s = s.substring(4);
		}
		if(s.startsWith("file:")) {
			s = s.substring(5);
		} else {
			s = url.getFile();
		}
		try {
			// '+' is kept: in a URL path it is a plain character, not a space.
			s = URLDecoder.decode(s.replaceAll("\\+", "%2B"), "UTF-8");
		} catch(UnsupportedEncodingException e) {
			// UTF-8 is always supported
		}
		return new File(s);
	}

	/**
	 * Creates the parent directories of the file (not the file itself).
	 */
	public static void makedirs(File file) {
		File parent = file.getAbsoluteFile().getParentFile();
		if(parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	/**
	 * The extension with its dot, such as ".xml" for "a.b.xml"; "" when there is none.
	 */
	public static String getExtension(String name) {
		if(name == null) return "";
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		int dot = name.lastIndexOf('.');
		if(dot <= slash) return "";
		return name.substring(dot);
	}

	/**
	 * Copies all of in to out through a buffer of the given size. Neither stream is closed.
	 */
	public static void write(InputStream in, OutputStream out, int bufferSize) throws IOException {
		byte[] buf = new byte[bufferSize > 0 ? bufferSize : 1024];
		int len;
		while((len = in.read(buf)) >= 0) {
			out.write(buf, 0, len);
		}
		out.flush();
	}

	/**
	 * Writes the text to the file, creating its directories; a null encoding means the platform
	 * default.
	 */
	public static void write(File file, String text, String encoding) throws IOException {
		makedirs(file);
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(encoding == null ? text.getBytes() : text.getBytes(encoding));
		} finally {
			out.close();
		}
	}
}
