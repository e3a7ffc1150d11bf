/*
 * Base implementation of Resource that derives streams, existence, equality and description from
 * the url() a subclass supplies. Each stream is opened through a fresh URLConnection carrying a
 * browser-style User-Agent header. Existence is probed by opening and closing an input stream.
 * Equality and hashing both rest on toDescription.
 */
package com.sylelix.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public abstract class AbstractResource implements Resource {

	/**
	 * Method Resource.InputStream createInputStream
	 */
	public InputStream createInputStream() throws EIOException {
		try {
			return this.openURLConnection().getInputStream();
		} catch(IOException e) {
			throw new EIOException(e);
		}
	}

	/**
	 * Method URLConnection openURLConnection
	 */
	public URLConnection openURLConnection() throws EIOException {
		try {
			URLConnection con = this.url().openConnection();

			con.setRequestProperty("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows XP; DigExt)");

			return con;
		} catch(IOException e) {
			throw new EIOException(e);
		}
	}

	/**
	 * Method Resource.OutputStream createOutputStream
	 */
	public OutputStream createOutputStream() throws EIOException {
		try {
			return this.openURLConnection().getOutputStream();
		} catch(IOException e) {
			throw new EIOException(e);
		}
	}

	/**
	 * Method Resource.boolean exists
	 */
	public boolean exists() {
		// Any failure, including an unresolvable URL, counts as not existing, and each call opens
		// a real connection.
		try {
			final InputStream is = this.createInputStream();
			is.close();

			return true;
		} catch(Throwable t) {
			return false;
		}
	}

	/**
	 * Method boolean equals
	 */
	public boolean equals(final Object obj) {
		// Equal when the other object is the same object, or any Resource with the same
		// description, so resources of different classes can be equal. hashCode uses the same
		// description to stay consistent.
		if((obj != this) &&
				 !((obj instanceof Resource) &&
				 ((Resource)obj).toDescription().equals(this.toDescription()))) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Method int hashCode
	 */
	public int hashCode() {
		return this.toDescription().hashCode();
	}

	/**
	 * Method String toDescription
	 */
	public String toDescription() {
		// Without a resolvable URL, the description falls back to Object.toString, which is
		// normally distinct per instance, so such resources compare equal only to themselves.
		try {
			return this.url().toExternalForm();
		} catch(EIOException e) {
			return super.toString();
		}
	}

	public void rename(final String name) throws EIOException {
		throw new EIOException("Not Supported");
	}

	/**
	 * Method String toString
	 */
	public String toString() {
		return this.toDescription();
	}
}
