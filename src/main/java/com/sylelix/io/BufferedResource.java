/*
 * Wraps another resource and caches its whole content in memory on the first read, so later reads
 * are served from the byte array without touching the source again. With the gzip flag set, the
 * content is decompressed before caching, so the cache and length() hold the decompressed bytes.
 * Other operations delegate to the wrapped resource. Related resources are returned wrapped in
 * new, uncached instances with the flag off.
 */
package com.sylelix.io;

import com.sylelix.lang.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

public class BufferedResource implements Resource {

	private Resource _resource;
	private byte[] _bytes;
	private boolean _gzip;

	public BufferedResource(final Resource resource) {
		super();

		Assert.notNull(resource, "resource");

		_resource = resource;
		_gzip = false;
	}

	public boolean isGzip() {
		return _gzip;
	}

	/**
	 * Only takes effect before the first createInputStream call; once bytes are cached, the flag
	 * is not consulted again.
	 */
	public void setGzip(final boolean gzip) {
		_gzip = gzip;
	}

	public Resource[] children() throws EIOException {
		final Resource[] rs = _resource.children();

		if(rs == null)
			return null;

		final int len = rs.length;
		final BufferedResource[] brs = new BufferedResource[len];

		for(int i = 0; i < len; i++) {
			brs[i] = new BufferedResource(rs[i]);
		}

		return brs;
	}

	public InputStream createInputStream() throws EIOException {
		if(_bytes == null) {
			InputStream in = _resource.createInputStream();

			try {
				if(this.isGzip()) {
					in = new GZIPInputStream(in, 1024);
				}

				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				final byte[] buf = new byte[10240];
				int len = 0;

				// Copies 10240 bytes at a time until the stream reports end or a zero-length read.
				while((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}

				_bytes = out.toByteArray();
			} catch(IOException e) {
				throw new EIOException(e);
			} finally {
				// The source stream is closed whether or not reading succeeded. A failed read
				// leaves the cache empty, so the next call tries again.
				try {
					in.close();
				} catch(IOException ioe) {
					// ignore
				}
			}
		}

		return new ByteArrayInputStream(_bytes);
	}

	/**
	 * Writes go to the wrapped resource directly and do not update the cached bytes.
	 */
	public OutputStream createOutputStream() throws EIOException {
		return _resource.createOutputStream();
	}

	public Resource createRelative(final String relativePath) throws EIOException {
		final Resource r = _resource.createRelative(relativePath);

		return (r == null) ? null : new BufferedResource(r);
	}

	public void delete() throws EIOException {
		_resource.delete();
	}

	public boolean exists() {
		return _resource.exists();
	}

	public boolean isDirectory() {
		return _resource.isDirectory();
	}

	/**
	 * Before the first read this is the wrapped resource's length; afterwards it is the cached
	 * size, which differs when gzip is on.
	 */
	public long length() {
		if(_bytes != null)
			return _bytes.length;
		else
			return _resource.length();
	}

	public String name() {
		return _resource.name();
	}

	public Resource parent() throws EIOException {
		final Resource r = _resource.parent();

		return (r == null) ? null : new BufferedResource(r);
	}

	public void rename(final String name) throws EIOException {
		_resource.rename(name);
	}

	public String toDescription() {
		return _resource.toDescription();
	}

	public URL url() throws EIOException {
		return _resource.url();
	}

	public URLConnection openURLConnection() throws EIOException {
		return _resource.openURLConnection();
	}

	public String toString() {
		return new StringBuffer("[BufferedResource]").append(_resource.toString())
												.toString();
	}
}
