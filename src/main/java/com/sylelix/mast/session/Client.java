/*
 * Collects facts about the requesting browser from one HttpServletRequest into a serializable
 * holder: screen size, browser and OS from the User-Agent header, locale, client and proxy
 * address, and the base URL of the server plus context path. create fills each field it can from
 * the request; the other members are plain getters and setters.
 */
package com.sylelix.mast.session;

import com.sylelix.lang.StringUtil;

import java.io.Serializable;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * 客户端信息
 */
public class Client implements Serializable {
	/**
	 * 构造对象
	 */
	public static Client create(HttpServletRequest request){
		Client c = new Client();

		c.setScreen( request.getParameter("screen") );
		// Screen comes from the screen parameter, then scr, then the first cookie named either; it
		// stays null if none is found.
		if(c.getScreen()==null) c.setScreen( request.getParameter("scr") );
		if(c.getScreen()==null) {
			Cookie[] cookies = request.getCookies();
			if(cookies != null) {
				for (int i = 0; i < cookies.length; i++){
					if("scr".equals(cookies[i].getName()) || "screen".equals(cookies[i].getName())){
						c.setScreen( cookies[i].getValue() );
						break;
					}
				}
			}
		}

		String str = request.getHeader("User-Agent");
		if (str == null) {
		}
		else {
			int n = str.indexOf("MSIE");
			// n > 0 means the marker must appear after the start of the header; a header that
			// lacks it, or begins with it, is stored whole as the browser.
			if (n > 0) {
				//MSIE 8.0; Windows NT 6.1; WOW64; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; Media Center PC 6.0; .NET4.0C; InfoPath.2
				String[] ss = StringUtil.split(str.substring(n),";()");
				// The first piece from the marker on becomes the browser; each later piece is
				// trimmed and joined with "; " into os.
				c.setBrowser(ss[0].trim());
				if(ss.length>1) {
					for(int i=1;i<ss.length;i++) {
						if(i==1)
							c.setOs( ss[i].trim() );
						else
							c.setOs( c.getOs() +"; "+ ss[i].trim() );
					}
				}
			} else {
				c.setBrowser(str);
			}
		} // end if
		c.setLanguage( request.getLocale() );

		// When X-Forwarded-For is present, the direct peer is kept as proxy, and the header value,
		// which may list several hops, is kept as address.
		if (request.getHeader("X-Forwarded-For") != null) {
			c.setProxy(request.getRemoteAddr());
			c.setAddress(request.getHeader("X-Forwarded-For"));
		} else {
			c.setAddress(request.getRemoteAddr());
		}

		String scheme = request.getScheme();
		String server = request.getServerName();
		int port = request.getServerPort();
		String context = request.getContextPath();
		String url = scheme+"://"+server;
		if( port != 80 ) url += (":"+port);
		// An empty context or a root context of / adds nothing.
		if (context != null && context.length()>0 && !context.equals("/")) {
			if (context.startsWith("/"))
				url += context;
			else
				url += ("/"+ context );
		}
		c.setServer(url);

		return c;
	}

	private String server;
	/**
	 * sevrver url , e.g. http://www.host.example,http://127.0.0.1:5551/test
	 */
	public String getServer() {return server;}
	public void setServer(String server) {this.server = server;}

	private String address;
	/**
	 * client ip address
	 */
	public String getAddress() {return address;}
	public void setAddress(String address) {this.address = address;}

	private String browser;
	/**
	 * IE/FF/Chrome/Safiri/Opera
	 */
	public String getBrowser() {return browser;}
	public void setBrowser(String browser) {this.browser = browser;}

	private Locale language;
	public Locale getLanguage() {return language;}
	public void setLanguage(Locale language) {this.language = language;}

	private String os;
	/**
	 * Win/UNIX
	 */
	public String getOs() {return os;}
	public void setOs(String os) {this.os = os;}

	private String proxy;
	public String getProxy() {return proxy;}
	public void setProxy(String proxy) {this.proxy = proxy;}

	private String screen;
	/**
	 * screen size, from request parameter or cookie
	 */
	public String getScreen() {return screen;}
	public void setScreen(String screen) {this.screen = screen;}
}
