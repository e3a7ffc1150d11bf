/*
 * Keeps a resource's content in a byte array in memory, with no location, name or hierarchy. Reads
 * stream the current array. Writes collect into a buffer that replaces the array whenever the
 * output stream is flushed or closed. Operations that need a URL, relative creation or deletion
 * throw EIOException, while rename does nothing.
 */
package com.sylelix.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ByteArrayResource implements Resource {

	private byte[] _bytes;

	public ByteArrayResource() {
		this(null);
	}

	/**
	 *
	 * constructor ByteArrayResource
	 */
	public ByteArrayResource(final byte[] bytes) {
		super();

		_bytes = bytes;

		// A null array becomes an empty one, so the content is never null and length() gives 0.
		if(_bytes == null) {
			_bytes = new byte[0];
		}
	}

	/**
	 * Method byte[] toByteArray
	 */
	public byte[] toByteArray() {
		// Returns the internal array itself, so changes to it change the resource's content.
		return _bytes;
	}

	/**
	 * Method Resource.boolean isDirectory
	 */
	public boolean isDirectory() {
		return false;
	}

	/**
	 * Method Resource.Resource[] children
	 */
	public Resource[] children() {
		return null;
	}

	/**
	 * Method Resource.InputStream createInputStream
	 */
	public InputStream createInputStream() {
		// Each call gets an independent stream over the array as it is at that moment.
		return new ByteArrayInputStream(_bytes);
	}

	/**
	 * Method Resource.OutputStream createOutputStream
	 */
	public OutputStream createOutputStream() {
		// Writing replaces rather than appends: after writing two bytes and closing, the content
		// is exactly those two bytes, whatever it held before.
		return new OutputStreamProxy(this, 512);
	}

	public Resource createRelative(String relativePath) throws EIOException {
		throw new EIOException("Unsupported operation");
	}

	/**
	 * Method Resource.void delete
	 */
	public void delete() throws EIOException {
		throw new EIOException("Unsupported operation");
	}

	/**
	 * Method Resource.boolean exists
	 */
	public boolean exists() {
		return true;
	}

	/**
	 * Method Resource.String name
	 */
	public String name() {
		return "byte array";
	}

	public Resource parent() throws EIOException {
		return null;
	}

	/**
	 * Method String toDescription
	 */
	public String toDescription() {
		return "byte array resource";
	}

	/**
	 * Method URL url
	 */
	public URL url() throws EIOException {
		throw new EIOException("Unsupported operation");
	}

	public URLConnection openURLConnection() throws EIOException {
		throw new EIOException("Unsupported operation");
	}

	public long length() {
		return (_bytes == null) ? 0 : _bytes.length;
	}

	public void rename(String name) throws EIOException {
	}

	/**
	 * Method String toString
	 */
	public String toString() {
		return this.toDescription();
	}

	private static class OutputStreamProxy extends ByteArrayOutputStream {
		final ByteArrayResource resource;

		private OutputStreamProxy(final ByteArrayResource resource, final int size) {
			super(size);

			this.resource = resource;
		}

		public void close() throws IOException {
			writeToResource();
			super.close();
		}

		/**
		 * Flush publishes everything written so far, so readers can see partial output before
		 * close.
		 */
		public void flush() throws IOException {
			writeToResource();
			super.flush();
		}

		private void writeToResource() throws IOException {
			// toByteArray copies the buffer, so later writes to this stream leave the stored array
			// unchanged until the next flush or close.
			resource._bytes = this.toByteArray();
		}
	}
}
