/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGEncodeParam of old Sun JDKs: the encoding settings
 * that mast.servlet.AuthenticationCodeImageServlet sets (the quality), read by JPEGImageEncoder.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {

	float quality = 0.75f;

	JPEGEncodeParam() {
	}

	/**
	 * Sets the compression quality, 0.0 to 1.0. forceBaseline is ignored: javax.imageio always
	 * writes baseline JPEG.
	 */
	public void setQuality(float quality, boolean forceBaseline) {
		this.quality = quality;
	}
}
