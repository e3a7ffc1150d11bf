/*
 * A copy-only transfer handler. When the transfer is created, it paints the component once into an
 * RGB image and offers that image under the single image flavor. Later repaints of the component
 * don't change what was copied.
 */
package com.sylelix.utils;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Transfer handler that copies a component's painted picture as an image.
 */
public class ImageSelection extends TransferHandler {

	public int getSourceActions(JComponent c) {
		return COPY;
	}

	protected Transferable createTransferable(JComponent c) {
		// Math.max(1, ...) stops a component with zero width or height, such as one not yet laid
		// out, from making the BufferedImage constructor throw. Such a component gives a 1x1
		// picture.
		final BufferedImage image = new BufferedImage(Math.max(1, c.getWidth()), Math.max(1, c.getHeight()),
			BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		c.paint(g);
		g.dispose();
		return new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] {DataFlavor.imageFlavor};
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.imageFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				if(!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
				return (Image)image;
			}
		};
	}
}
