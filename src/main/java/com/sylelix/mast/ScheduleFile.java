/*
 * Reads and writes a Schedule as XML through a Resource. read parses the resource into a DOM and
 * decodes it as a Schedule, and write encodes the schedule under the root name schedule. Each
 * method opens its own stream and closes it in a finally block, where a close failure is only
 * logged, so it never replaces the method's result or exception.
 */
package com.sylelix.mast;

import com.sylelix.io.EIOException;
import com.sylelix.io.Resource;
import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.endec.EndecException;
import com.sylelix.lang.endec.xml.XMLDecoder;
import com.sylelix.lang.endec.xml.XMLEncoder;
import com.sylelix.xml.DocumentUtil;
import com.sylelix.xml.XMLException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.w3c.dom.Document;

/**
 * Schedule 的XML文件读写
 */
public class ScheduleFile 
{
    private static Log LOG = LogFactory.getLog(ScheduleFile.class.getName());
    
    /**
     * 读取配置
     * 
     * @param resource 配置所在的资源
     * @return 读取到的Schedule
     * @throws EIOException 读配置错误
     */
    public Schedule read(Resource resource) throws EIOException,XMLException,EndecException
    {
        Assert.notNull(resource,"resource");
        InputStream is = null;
        try
        {
            is = resource.createInputStream();
            Document doc = new DocumentUtil().parse(is,false,null);
            XMLDecoder xmlDecoder = new XMLDecoder(doc,Schedule.class.getName(),null);
            // The decoder is given Schedule's class name as the expected type, and the result is
            // cast to Schedule.
            return (Schedule)xmlDecoder.decode();
        }
        catch(EIOException e)
        {
            throw e;
        }
        catch(XMLException e)
        {
            throw e;
        }
        catch(EndecException e)
        {
            throw e;
        }
        catch(ClassNotFoundException e)
        {
            // A class named in the XML that cannot be loaded becomes an EndecException, so callers
            // see only the declared checked exception types.
            throw new EndecException(e);
        }
        finally
        {
            if(is != null)
            {
                try
                {
                    is.close();
                }
                catch(Throwable e)
                {
                    // A close failure is logged with the resource description and then swallowed.
                    LOG.error(resource.toDescription(),e);
                }
            }
        }
    }
    
    /**
     * 写配置
     * @param schedule 需要写出的Schedule
     * @param resource 写入的资源
     * @throws EIOException 写配置过程发生错误
     */
    public void write(Schedule schedule,Resource resource) throws EIOException,EndecException
    {
        Assert.notNull(schedule,"schedule");
        Assert.notNull(resource,"resource");

        OutputStream os = null;
        try
        {
            os = resource.createOutputStream();
            XMLEncoder xmlEncoder = new XMLEncoder(os,"schedule",null);
            xmlEncoder.encode(schedule);
            // Flushing inside the try means a write failure surfaces there as an IOException
            // wrapped in EIOException, instead of reaching the close handler, which only logs.
            os.flush();
        }
        catch (EIOException e)
        {
            throw e;
        }
        catch(EndecException e)
        {
            throw e;
        }
        catch(IOException e)
        {
            throw new EIOException(e);
        }
        finally
        {
            if(os != null)
            {
                try
                {
                    os.close();
                }
                catch(Throwable e)
                {
                    LOG.error(resource.toDescription(),e);
                }
            }
        }
    }
}
