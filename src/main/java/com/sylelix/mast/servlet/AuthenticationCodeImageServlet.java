/*
 * Serves a verification image. Each GET or POST takes a new string from the shared RS generator
 * and stores it in the caller's session under NAME, replacing any earlier value. The string is
 * then drawn into an 80 by 20 image and streamed as a JPEG.
 */
package com.sylelix.mast.servlet;

import com.sylelix.lang.LogFactory;
import com.sylelix.utils.ImageUtil;
import com.sylelix.utils.RandomString;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;

/**
 * 验证码Servlet
 * 在session添加key为"com.sylelix.mast.servlet.AuthenticationCodeImageServlet#session"参数
 * 
 */
public class AuthenticationCodeImageServlet extends HttpServlet implements Servlet {

	/**
	 * Session attribute key: the class name followed by "#session". It always holds the string
	 * drawn in the latest image served to that session.
	 */
	public static final String NAME = AuthenticationCodeImageServlet.class.getName() + "#session";

	private static Log LOG= LogFactory.getLog(AuthenticationCodeImageServlet.class.getName());

	/**
	 * One generator shared by every request and thread, configured with 6 and
	 * RandomString.LOWERCASE.
	 */
	private static RandomString RS=new RandomString(6,RandomString.LOWERCASE);
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		work(req, resp);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		work(req, resp);
	}

	protected void work(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		try {
			// The content type is set before the output stream is opened, because a header set
			// after bytes are committed is lost.
			resp.setContentType("image/jpeg");
			//随机字符串
			String s=RS.nextString();
			//随机字符串放入session
			req.getSession().setAttribute(NAME,s);
			//随机字符串转图象
			BufferedImage bi=ImageUtil.stringToImage(s,80,20);
			//输出
			OutputStream os = resp.getOutputStream();
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(os);
			JPEGEncodeParam param    = encoder.getDefaultJPEGEncodeParam(bi);
			// Quality 1.0f is the top of the 0 to 1 scale, so the image is encoded with the least
			// compression.
			param.setQuality(1.0f, false);
			encoder.setJPEGEncodeParam(param);
			encoder.encode(bi);
			
		} catch (Throwable e) {
			// Any exception or error is logged. A 500 status is sent only while the response is
			// uncommitted, because once image bytes are flushed the status can no longer change.
			LOG.error("", e);
			if (!resp.isCommitted()) {
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}

}
