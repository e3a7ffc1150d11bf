/*
 * Provides the default ContextFactory, building a fresh DefaultContext for each request/response
 * pair; Schedule holds such a factory and Scheduler calls create on it once per request.
 */
package com.sylelix.mast;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DefaultContextFactory implements ContextFactory
{
    /**
     * 构造一个新的DefaultContext
     * 
     * @param request
     * @param response
     * @return DefaultContext
     */
    public Context create(HttpServletRequest request, HttpServletResponse response)
    {
        return new DefaultContext(request,response);
    }

}
