package com.sylelix.mast;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 上下文
 */
public interface Context
{
    /**
     * 请求对象
     * 
     * @return 请求对象
     */
    HttpServletRequest getRequest();
    
    /**
     * 响应对象
     * 
     * @return 响应对象
     */
    HttpServletResponse getResponse();
    
    /**
     * 发送请求的页面地址
     * 
     * @return 发送请求的页面地址
     */
    String getReferer();

    /**
     * 转向发送请求的页面
     * 
     * @throws IOException
     */
    void redirectRequester() throws IOException;
    
    /**
     * 转向指定URL的后续页面
     * 
     * @param url 指定的URL
     * @throws IOException
     */
    void redirect(String url) throws IOException;
    
    /**
     * 返回发送请求的页面，并保留参数
     * 
     * @throws ServletException 如果处理过程发生错误
     * @throws IOException 如果处理过程发生错误
     */
    void dispatchRequester() throws ServletException,IOException;
    
    /**
     * 分发到指定URL
     * 
     * @param url 指定的URL
     * @throws ServletException 如果处理过程发生错误
     * @throws IOException 如果处理过程发生错误
     */
    void dispatch(String url) throws ServletException,IOException;
    
    /**
     * 发送错误
     * 
     * @param sc
     * @param msg
     * @throws IOException 如果发生错误
     */
    void sendError(int sc,String msg) throws IOException;
    
    /**
     * 取得cookie数组
     * 
     * @return cookie 数组
     */
    Cookie[] getCookies();
    
    /**
     * 取得指定名字cookie
     * 
     * @param name cookie名字
     * @return 指定名字cookie
     */
    Cookie getCookies(String name);
    
    /**
     * 添加cookie
     * 
     * @param cookie 需要添加的cookie
     */
    void addCookie(Cookie cookie);
}
