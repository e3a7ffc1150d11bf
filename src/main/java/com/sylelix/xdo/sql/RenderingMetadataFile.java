/*
 * Reads and writes rendering metadata as XML through a Resource. read parses the resource's input
 * stream and decodes the document into an SQLRenderingClass, and write encodes the given object
 * under a "rendering" root element. Any failure, Errors included, is rethrown as a
 * MappingException that records the resource description under "resource". Streams are closed in
 * finally, and a failure to close is only logged, so it cannot hide the returned metadata or the
 * original exception.
 */
package com.sylelix.xdo.sql;

import com.sylelix.io.Resource;
import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.endec.xml.XMLDecoder;
import com.sylelix.lang.endec.xml.XMLEncoder;
import com.sylelix.xml.DocumentUtil;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.w3c.dom.Document;

public class RenderingMetadataFile implements MetadataFile
{

    public RenderingMetadataFile(Resource resource)
    {
        Assert.notNull(resource, "resource");
        _resource = resource;
    }

    public Object read() throws MappingException
    {
        Object obj = null;
        InputStream inputstream = null;
        try
        {
            inputstream = _resource.createInputStream();
            Document document = (new DocumentUtil()).parse(inputstream, false, null);
            XMLDecoder xmldecoder = new XMLDecoder(document, SQLRenderingClass.class.getName(), null);
            // A decoded object of any other type fails this cast with ClassCastException, which is
            // then wrapped in a MappingException by the catch below.
            obj = (SQLRenderingClass) xmldecoder.decode();
            return obj;
        }
        catch(Throwable throwable)
        {
            MappingException mappingexception = new MappingException(throwable);
            // Naming the resource in the exception context identifies which metadata file could
            // not be processed.
            mappingexception.context().add("resource", _resource.toDescription());
            throw mappingexception;
        }
        finally
        {
            if(inputstream != null)
                try
                {
                    inputstream.close();
                }
                catch(Throwable throwable)
                {
                    // Logging here, rather than throwing, keeps a close failure from replacing the
                    // exception raised in try.
                    LOG.error(_resource.toDescription(), throwable);
                }
        }
    }

    public void write(Object metadata) throws MappingException
    {
        Assert.notNull(metadata, "metadata");
        OutputStream outputstream = null;
        try
        {
            outputstream = _resource.createOutputStream();
            XMLEncoder xmlencoder = new XMLEncoder(outputstream, "rendering", null);
            xmlencoder.getContext().setConsiderReference(false);
            xmlencoder.encode(metadata);
            // The flush happens inside try, so buffered write errors are reported as a
            // MappingException and not just logged at close.
            outputstream.flush();
        }
        catch(Throwable throwable)
        {
            MappingException mappingexception = new MappingException(throwable);
            mappingexception.context().add("resource", _resource.toDescription());
            throw mappingexception;
        }
        finally
        {
            if(outputstream != null)
                try
                {
                    outputstream.close();
                }
                catch(Throwable throwable)
                {
                    // A close failure is only logged, so a write whose output was already flushed
                    // still returns normally.
                    LOG.error(_resource.toDescription(), throwable);
                }
        }
    }

    private static Log LOG;
    private Resource _resource;

    static 
    {
        // One static logger serves all instances and records only errors raised while closing
        // streams.
        LOG = LogFactory.getLog(RenderingMetadataFile.class.getName());
    }
}
