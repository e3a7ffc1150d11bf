package com.sylelix.utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Random;

/**
 * Image helpers.
 */
public class ImageUtil {

	/**
	 * Draws the string on a light background with some noise lines, as for an authentication
	 * code picture of the given size.
	 */
	public static BufferedImage stringToImage(String s, int width, int height) {
		Random r = new Random();
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		g.setColor(new Color(230 + r.nextInt(25), 230 + r.nextInt(25), 230 + r.nextInt(25)));
		g.fillRect(0, 0, width, height);
		for(int i = 0; i < 10; i++) {
			g.setColor(new Color(150 + r.nextInt(80), 150 + r.nextInt(80), 150 + r.nextInt(80)));
			g.drawLine(r.nextInt(width), r.nextInt(height), r.nextInt(width), r.nextInt(height));
		}
		g.setFont(new Font("SansSerif", Font.BOLD, height * 4 / 5));
		int step = s.length() == 0 ? width : width / s.length();
		for(int i = 0; i < s.length(); i++) {
			g.setColor(new Color(r.nextInt(110), r.nextInt(110), r.nextInt(110)));
			g.drawString(s.substring(i, i + 1), i * step + 2, height - height / 5);
		}
		g.dispose();
		return bi;
	}
}
