package com.sylelix.mast.filters;

import com.sylelix.mast.servlet.JSPUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * 设置编码.
 *
 */
public class EncodingFilter implements Filter {
	public static String PARAM_NAME_ENCODING = "encoding";     //请求编码参数名
	
	private String _encoding;
	
	/**
	 * 
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {}


	/**
	 * 设置请求编码.
	 * 
	 * @param request ServeletRequest
	 * @param response ServeletResponse
	 * @param chain 过滤链
	 * @throws IOException IO异常
	 * @throws ServletException Servlet异常
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
		throws IOException, ServletException {
		if(_encoding != null && _encoding.length() > 0){
			JSPUtil.setCharacterEncoding(request, _encoding);
		}
		chain.doFilter(request, response);
		return;
	}

	/**
	 * 
	 * @param config FilterConfig
	 * @throws ServletException servlet异常
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig config) throws ServletException {
		_encoding = config.getInitParameter(PARAM_NAME_ENCODING);
	}

}
