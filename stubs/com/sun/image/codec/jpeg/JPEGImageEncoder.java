/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGImageEncoder of old Sun JDKs, with only the members
 * that pool.trace.SwingReport and mast.servlet.AuthenticationCodeImageServlet call. Writes the
 * image with the javax.imageio JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder {

	private OutputStream _out;
	private JPEGEncodeParam _param;

	JPEGImageEncoder(OutputStream out) {
		_out = out;
	}

	public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage bi) {
		return new JPEGEncodeParam();
	}

	public void setJPEGEncodeParam(JPEGEncodeParam param) {
		_param = param;
	}

	/**
	 * Writes bi as one JPEG image to the stream, which is neither flushed nor closed. Images with an
	 * alpha channel are drawn onto an RGB image first, since JPEG has no alpha.
	 */
	public void encode(BufferedImage bi) throws IOException {
		if (bi.getColorModel().hasAlpha()) {
			BufferedImage rgb = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.createGraphics().drawImage(bi, 0, 0, null);
			bi = rgb;
		}
		Iterator it = ImageIO.getImageWritersByFormatName("jpeg");
		if (!it.hasNext())
			throw new IOException("No JPEG writer");
		ImageWriter writer = (ImageWriter) it.next();
		ImageWriteParam wp = writer.getDefaultWriteParam();
		if (_param != null) {
			wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			wp.setCompressionQuality(_param.quality);
		}
		// ImageIO flushes the stream it writes to; a servlet's stream is left to the container
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ImageOutputStream ios = ImageIO.createImageOutputStream(buf);
		try {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(bi, null, null), wp);
		} finally {
			writer.dispose();
			ios.close();
		}
		_out.write(buf.toByteArray());
	}
}
