/*
 * Resource backed by an FTP URL, using the Apache Commons Net client. Each operation that needs
 * the server opens its own FTPClient, logs in through connect with the URL's user info, works on
 * the path from remotePath and disconnects in a finally block, so no connection outlives a call.
 * Errors become EIOException in children and delete, while isDirectory and length answer false or
 * zero instead.
 */
package com.sylelix.io;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.lang.StringUtil;
import com.sylelix.lang.converters.ArrayConverter;
import com.sylelix.lang.converters.ConvertUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLDecoder;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * FTP资源
 *
 */
public class FTPResource extends AbstractResource {
	
	public FTPResource(String path) throws MalformedURLException {
		this(new URL(path));
	}
	
	/**
	 * Rejects a null URL and any protocol other than ftp, compared ignoring case.
	 */
	public FTPResource(URL url) {
		Assert.notNull(url, "url");
		Assert.isTrue("ftp".equalsIgnoreCase(url.getProtocol()), "not ftp url");
		this._url = url;
	}

	public Resource[] children() throws EIOException {
		FTPClient ftpc = new FTPClient();
		try {
			connect(ftpc);
			String path = remotePath(ftpc);
			FTPFile[] fs = ftpc.listFiles(path);
			String dir = _url.getPath().endsWith("/") || !ftpc.changeWorkingDirectory(path) ? "" : name() + "/";
			FTPResource[] rss = null;
			for(int i = 0, len = fs.length; i < len; i++) {
				String name = new String(fs[i].getName().getBytes(ftpc.getControlEncoding()));
				if(".".equals(name) || "..".equals(name)) continue;
				Resource r = createRelative(dir + name);
				// Listing a plain file can return that file itself, which resolves back to this
				// resource and is skipped; if nothing is added, null is returned.
				if(r.equals(this)) continue;
				rss = (FTPResource[])ArrayUtil.addElement(rss, r, FTPResource.class);
			}
			return rss;
		}
		catch(Throwable t) {
			throw new EIOException(url().toString(), t);
		}
		finally {
			try {ftpc.disconnect();} catch(IOException e) {}
		}
	}

	public Resource createRelative(String relativePath) throws EIOException {
		// Without this, a leading slash would resolve from the server root instead of from this
		// URL.
		if(relativePath.startsWith("/")) {
			relativePath = relativePath.substring(1);
		}
		try {return new FTPResource(new URL(_url, relativePath));}
		catch(MalformedURLException e) {throw new EIOException(e);}
	}

	public boolean isDirectory() {
		FTPClient ftpc = new FTPClient();
		try {
			connect(ftpc);
			String path = remotePath(ftpc);
			// An empty path is the starting directory and counts as a directory; any failure
			// answers false.
			return path.length() == 0 || ftpc.changeWorkingDirectory(path);
		}
		catch(Throwable t) {
			return false;
		}
		finally {
			try {ftpc.disconnect();} catch(IOException e) {}
		}
	}

	public void delete() throws EIOException {
		FTPClient ftpc = new FTPClient();
		try {
			connect(ftpc);
			ftpc.deleteFile(remotePath(ftpc));
		}
		catch(Throwable t) {
			throw new EIOException(url().toString(), t);
		}
		finally {
			try {ftpc.disconnect();} catch(IOException e) {}
		}
	}

	public String name() {
		return new File(url().getFile()).getName();
	}

	public Resource parent() throws EIOException {
		// A file's parent is its own directory ("."), a directory's the one above ("..").
		return createRelative(_url.getPath().endsWith("/") ? ".." : ".");
	}

	public URL url() {
		return this._url;
	}

	/**
	 * The URL's path as the server names it: leading and trailing slashes are stripped, so
	 * "/pub/docs/" becomes "pub/docs", and the text is put in the control encoding.
	 */
	private String remotePath(FTPClient ftpc) throws IOException {
		String path = url().getFile();
		if(path.startsWith("/")) path = path.substring(1);
		if(path.endsWith("/")) path = path.substring(0, path.length() - 1);
		return new String(path.getBytes(), ftpc.getControlEncoding());
	}

	public long length() {
		FTPClient ftpc = new FTPClient();
		try {
			connect(ftpc);
			String p = remotePath(ftpc);
			FTPFile[] fs = ftpc.listFiles(p);
			// A size is reported only when the listing holds exactly one plain file and the path
			// cannot be entered as a directory.
			if(fs != null && fs.length == 1 && fs[0].isFile() && !ftpc.changeWorkingDirectory(p)) return fs[0].getSize();
			return 0L;
		}
		catch(Throwable t) {
			return 0L;
		}
		finally {
			try {ftpc.disconnect();} catch(IOException e) {}
		}
	}

	private void connect(FTPClient ftpc) throws SocketException, IOException {
		// A port of -1 means the URL gave none, so the client's default port is used.
		if(url().getPort() == -1) ftpc.connect(url().getHost());
		else ftpc.connect(url().getHost(), url().getPort());
		String uinfo = url().getUserInfo();
		if(uinfo != null && uinfo.length() > 0) {
			// The first colon-separated token is the user and the second the password, each
			// URL-decoded as UTF-8, so u%40a:p%3Ab logs in as u@a with password p:b.
			String[] tokens = StringUtil.split(uinfo, ":");
			ftpc.user(URLDecoder.decode(tokens[0], "UTF-8"));
			if(tokens.length > 1) {
				ftpc.pass(URLDecoder.decode(tokens[1], "UTF-8"));
			}
		}
	}
	
	private URL _url;
	
	static {
		// Registers converters for this type and its array type with ConvertUtil when the class
		// loads.
		ConvertUtil.register(FTPResource.class, new FTPResourceConverter(null));
		ConvertUtil.register(FTPResource[].class, new ArrayConverter(null));
	}
}
