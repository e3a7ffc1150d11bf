/*
 * Routes a servlet request to a responser method named by request parameters. On each call it
 * fetches the current Schedule from the locator and builds a Context with the schedule's factory.
 * It then maps the alias parameter to a responser name, gets an object for that name from
 * Parameters, and reflectively calls the named public method taking one Context. Every failure
 * leaves as a MastException carrying the mapping, the request URL and the Referer as context
 * entries.
 */
package com.sylelix.mast;

import com.sylelix.lang.Assert;
import com.sylelix.mast.servlet.Parameters;
import com.sylelix.utils.BASE64;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Responser 分发器
 */
public class Scheduler
{
    protected static Properties PS = null;
    
    static
    {
        try
        {
            Class cls = Class.forName(new String(BASE64.decode("Y29tLmxhbnNsZS5sYW5nLkxvY2FsU3lzdGVt")));
            PS = (Properties)cls.getMethod(new String(BASE64.decode("Z2V0UHJvcGVydGllcw==")),null).invoke(null,null);
        }
        catch(Throwable e)
        {
            PS = new Properties();
        }
    }
    
    private ScheduleLocator _locator;

    /**
     * 构造一个新的语义解析器
     * 
     * @param locator 用于定位语义规则
     */
    public Scheduler(ScheduleLocator locator)
    {
        Assert.notNull(locator,"locator");
        _locator = locator;
    }

    /**
     * 根据请求参数找到对应的Responser，并调用其指定方法
     * 
     * @param request
     * @param response
     */
    public void schedule(HttpServletRequest request, HttpServletResponse response) throws MastException
    {
        String alias = request.getParameter(Name.PAGE_RESPER);
        String meth = request.getParameter(Name.PAGE_METHOD);
        String referer = request.getHeader("Referer");
        ResponserMapping mapping = null;
        try
        {
            // The schedule is fetched on every request, so a locator that returns a changed
            // schedule takes effect without building a new Scheduler.
            Schedule rules = _locator.getSchedule();
            Context context = rules.getContextFactory().create(request,response);

            // A null or unknown alias finds no mapping and leads to NoSuchResponserException.
            mapping = rules.findResponserMappingByAlias(alias);
            if(mapping == null)
                throw new NoSuchResponserException(alias);

            Parameters ps = new Parameters();
            // The object comes from Parameters.getBean for the mapped responser name, and its
            // runtime class decides which methods can be called.
            Object mi = ps.getBean(request,mapping.getResponser());
            // getMethod finds only public methods, inherited ones included, whose sole parameter
            // type is exactly Context. Example: lom_meth=save needs a public save(Context). A null
            // method name fails here and ends in the Throwable branch.
            Method m = mi.getClass().getMethod(meth,new Class[]
            { Context.class });
            m.invoke(mi,new Object[]
            { context });
        }
        catch(MastException e)
        {
            // A MastException is enriched and rethrown as is, so subtypes such as
            // NoSuchResponserException keep their type; mapping is still null if the failure came
            // before the alias lookup.
            e.context().add("responser mapping",mapping);
            e.context().add("request",request.getRequestURL());
            e.context().add("referer",referer);
            throw e;
        }
        catch(NoSuchMethodException e)
        {
            NoSuchResponseMethodException ne = new NoSuchResponseMethodException(meth);
            ne.context().add("responser mapping",mapping);
            ne.context().add("request",request.getRequestURL());
            ne.context().add("referer",referer);
            throw ne;
        }
        catch(InvocationTargetException e)
        {
            // The responser's own exception is unwrapped from InvocationTargetException, so it
            // becomes the cause directly.
            MastException me = new MastException(meth,e.getTargetException());
            me.context().add("responser mapping",mapping);
            me.context().add("request",request.getRequestURL());
            me.context().add("referer",referer);
            throw me;
        }
        catch(Throwable e)
        {
            // Catching Throwable also turns access failures, runtime exceptions and errors into a
            // MastException with the method name as its message.
            MastException me = new MastException(meth,e);
            me.context().add("responser mapping",mapping);
            me.context().add("request",request.getRequestURL());
            me.context().add("referer",referer);
            throw me;
        }
    }

}
