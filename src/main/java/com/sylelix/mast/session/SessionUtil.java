/*
 * Finds, writes and disables the session id that an HTTP request carries. It uses three channels:
 * a Base64-encoded request parameter, an attribute of the servlet HttpSession, and cookies.
 * getSessionid checks these in that order and accepts an id only when
 * SessionManager.getDefault().getSession returns a non-null session for it. getSession builds on
 * that lookup. makeParameter builds the parameter form that getSessionid decodes, makeCookie
 * writes the cookie form, and disableCookie marks request cookies so that the cookie search skips
 * them.
 */
package com.sylelix.mast.session;

import com.sylelix.lang.LogFactory;
import com.sylelix.utils.BASE64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;

public class SessionUtil {

	public static final String TOKEN_NAME_SESSIONID = 
        "orcussessionid";
	
	/** 日志 */
    private static Log LOG = 
        LogFactory.getLog(SessionUtil.class.getName());
    
    /** 加密后的ID名 */
    public static String ENC_TOKEN_NAME_SESSIONID = 
        "_o_s_i_";

	/**
	 * 向HTTP响应中的Cookie插入当前Session信息。
	 *
	 */
	public static void makeCookie(Session session, HttpServletResponse response) {
		
		// The cookie carries the raw session id, not the Base64 form used by makeParameter.
		Cookie c = new Cookie(SessionUtil.TOKEN_NAME_SESSIONID, session.getSessionid());
		
		response.addCookie(c);
	}
	
	
	/**
	 * 将cookie中的session id设置为“disabled”以停用cookie中的session id
	 * 
	 * @param request HTTP请求
	 */
	public static void disableCookie(HttpServletRequest request){
		// The servlet API returns null rather than an empty array when the request has no cookies,
		// hence the guard below.
		Cookie[] cookies = request.getCookies();
		
		if(cookies != null){
			int len = cookies.length;
			for(int i =0; i< len; i++){
				if(SessionUtil.TOKEN_NAME_SESSIONID.equals(cookies[i].getName())){
					// Only the request's Cookie objects are marked and nothing is added to the
					// response; getSessionid skips cookies whose comment is "disabled".
					cookies[i].setComment("disabled");
				}
			}
		}
		
	}
	
	/**
	 * 返回指定的 HTTP请求中包含的 Session ID，<br>
	 * 如果未找到或超时返回NULL。
	 * 
	 * @param request HTTP请求
	 * @return String Session ID
	 */
    public static String getSessionid(HttpServletRequest request) {
    	
    	/* 1）参数中的Session ID
		 * 2）Session
		 * 3）同一Host下的COOKIE */
    	
    	String sessionid = null;
    	
    	//首先检索参数中的Session ID	
		sessionid = request.getParameter(SessionUtil.ENC_TOKEN_NAME_SESSIONID);
    	
		// An empty parameter is treated like a missing one and the search moves on to the next
		// channel.
		if(sessionid != null && sessionid.length() > 0){
			try {
				// Decoding uses the platform default charset, matching sessionid.getBytes() in
				// makeParameter. A value that fails to decode with IllegalArgumentException is
				// logged, and the search continues.
				String decoded = new String(BASE64.decode(sessionid));
				if(SessionManager.getDefault().getSession(decoded) != null){
					return decoded;
				}
			} catch (IllegalArgumentException e) {
				SessionUtil.LOG.error("invalid session id parameter", e);
			}
		}
			
		//其次缓存于Session中的Session ID
		sessionid = (String)request.getSession().getAttribute(
                	SessionUtil.TOKEN_NAME_SESSIONID);
		
		// request.getSession() creates an HttpSession if none exists yet, so this step can have
		// that side effect.
		if(sessionid != null && SessionManager.getDefault().getSession(sessionid) != null){
			return sessionid;
		}
			
		//未在Session查到则在Cookie中检索
		Cookie[] cookies = request.getCookies();
		if(cookies != null){
			// The search runs from the last cookie to the first, so the later valid cookie wins
			// among duplicates. For example, with [A valid, B valid] it returns B, and with [A
			// valid, B expired] it returns A.
			for(int i = cookies.length - 1; i >= 0; i--){
				
				//找到Session ID并且没有超时
				if(SessionUtil.TOKEN_NAME_SESSIONID.equals(cookies[i].getName()) 
						&& !"disabled".equals(cookies[i].getComment())
	                	&& SessionManager.getDefault().getSession(cookies[i].getValue()) != null){
					
					return cookies[i].getValue();
				}
			}	
		}

        // Reached only when none of the three channels names a session that SessionManager still
        // knows.
        return null;
    }
	
    /**
     * 生成URL链接使用的Session ID参数
     * 
     * @param sessionid 
     * @return String 参数部分
     * @throws UnsupportedEncodingException 
     */
    public static String makeParameter(String sessionid) throws UnsupportedEncodingException {
    	// A null id yields an empty string, so callers can append the result without checking.
    	if(sessionid == null){
    		return "";
    	}
    	
    	// The Base64 text is URL-encoded so it survives in a query string; getParameter undoes
    	// that encoding before getSessionid decodes the Base64.
    	return 
    		new StringBuffer(ENC_TOKEN_NAME_SESSIONID)
    			.append("=").append(
    					URLEncoder.encode(BASE64.encode(sessionid.getBytes()),"UTF-8")
    	).toString();
    }
    
    
	/**
 	 * 查找本次会话的Session，并且没有超时
 	 *
 	 * @param request HTTP请求
 	 * @return Session某个不为空的Session，如果该Session超时或不存在则为空
 	 */
    public static Session getSession(HttpServletRequest request){
    	
    	// getSessionid has already checked that the session exists.
    	String sid = SessionUtil.getSessionid(request);
    	
    	if(sid == null){
    		return null;
    	}
    	
        // The session is looked up again here, so one that expires between the two lookups gives
        // null.
        return SessionManager.getDefault().getSession(sid);    		
    }
    
}
