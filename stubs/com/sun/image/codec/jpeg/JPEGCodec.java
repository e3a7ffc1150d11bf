/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGCodec, the JPEG codec of old Sun JDKs (gone since
 * Java 7). Only what pool.trace.SwingReport and mast.servlet.AuthenticationCodeImageServlet call;
 * the encoding is done by javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

	private JPEGCodec() {
	}

	/**
	 * An encoder that writes JPEG images to the given stream.
	 */
	public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
		return new JPEGImageEncoder(dest);
	}
}
