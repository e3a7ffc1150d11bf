package com.sylelix.mast;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Context 工厂
 */
public interface ContextFactory extends Serializable
{
    /**
     * 根据需要构造一个Context对象
     * 
     * @param request 请求对象
     * @param response 响应对象
     * @return 新构造的Context对象
     */
    Context create(HttpServletRequest request,HttpServletResponse response);
}
