/*
 * Implements Context over one servlet request/response pair. The Referer header and the request
 * cookies are captured once at construction, and later reads use those captured values. addCookie
 * both writes to the response and appends to the local array, so getCookies(String) also sees
 * cookies added during this request. Redirects go through sendRedirect, while dispatches forward
 * inside the web application.
 */
package com.sylelix.mast;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.mast.servlet.JSPUtil;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Context 的简单实现
 */
public class DefaultContext implements Context
{
    private HttpServletRequest _request;
    
    private HttpServletResponse _response;

    private String _referer;

    private Cookie[] _cookies;

    /**
     * 
     * @param request
     * @param response
     */
    public DefaultContext(HttpServletRequest request, HttpServletResponse response)
    {
        _request = request;
        _response = response;
        // Null when the client sent no Referer header.
        _referer = request.getHeader("Referer");
        // The servlet API returns null when the request carried no cookies, so _cookies may start
        // as null.
        _cookies = request.getCookies();
    }

    /**
     * @see Context#dispatch(String)
     * @param url
     * @throws ServletException
     * @throws IOException
     */
    public void dispatch(String url) throws ServletException, IOException
    {
        _request.getRequestDispatcher(url).forward(_request,_response);
    }

    /**
     * @see Context#dispatchRequester()
     * @throws ServletException
     * @throws IOException
     */
    public void dispatchRequester() throws ServletException, IOException
    {
        // Only the path of the Referer is used, so host and query string are dropped; an
        // unparsable Referer raises MalformedURLException, which is an IOException.
        String path = new URL(_referer).getPath();
        String contextPath = _request.getContextPath();
        // The referring page must lie under this application's context path, otherwise the
        // response is 403. Example: with context path /app, a Referer path of /app/a/b.jsp passes
        // and becomes /a/b.jsp.
        if(!path.startsWith(contextPath + "/"))
        {
            _response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        path = path.substring(contextPath.length());
        // A fixed locale keeps the upper-casing, and so the WEB-INF and META-INF checks,
        // independent of the server's default locale. Paths containing .. or // are refused with
        // 403 as well.
        String upper = path.toUpperCase(Locale.ENGLISH);
        if(path.indexOf("..") >= 0 || path.indexOf("//") >= 0
            || upper.startsWith("/WEB-INF") || upper.startsWith("/META-INF"))
        {
            _response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        _request.getRequestDispatcher(path).forward(_request,_response);
    }

    /**
     * @see Context#getReferer()
     * @return
     */
    public String getReferer()
    {
        return _referer;
    }

    /**
     * @see Context#getRequest()
     * @return
     */
    public HttpServletRequest getRequest()
    {
        return _request;
    }

    /**
     * @see Context#getResponse()
     * @return
     */
    public HttpServletResponse getResponse()
    {
        return _response;
    }

    /**
     * @see Context#redirect(String)
     * @param url
     * @throws IOException
     */
    public void redirect(String url) throws IOException
    {
        // The url is passed through JSPUtil.toURL with the current request, unlike
        // redirectRequester, which sends the raw Referer.
        _response.sendRedirect(JSPUtil.toURL(_request,url));
    }

    /**
     * @see Context#redirectRequester()
     * @throws IOException
     */
    public void redirectRequester() throws IOException
    {
        _response.sendRedirect(_referer);
    }

    /**
     * @see Context#sendError(int, String)
     * @param sc
     * @param msg
     * @throws IOException
     */
    public void sendError(int sc, String msg) throws IOException
    {
        // When msg is null the one-argument sendError is used, so no message text is passed.
        if(msg == null)
            _response.sendError(sc);
        else
            _response.sendError(sc,msg);
    }
    
    /**
     * @see Context#addCookie(Cookie)
     * @param cookie
     */
    public void addCookie(Cookie cookie)
    {
        _response.addCookie(cookie);
        // Keeping the local array in step lets the getters see cookies added in this request; the
        // element class is passed so the result can be cast to Cookie[].
        _cookies = (Cookie [])ArrayUtil.addElement(_cookies,cookie,Cookie.class);
    }
    
    /**
     * @see Context#getCookies()
     * @return
     */
    public Cookie[] getCookies()
    {
        return _cookies;
    }
    
    /**
     * @see Context#getCookies(String)
     * @param name
     * @return
     */
    public Cookie getCookies(String name)
    {
        // Returns the first cookie whose name matches exactly; returns null when there are no
        // cookies, when name is null or when nothing matches.
        if(_cookies == null || name == null) 
            return null;
        
        int len = _cookies.length;
        for(int i = 0;i  < len;i++)
        {
            if(name.equals(_cookies[i].getName())) 
                return _cookies[i];
        }
        
        return null;
    }
}
