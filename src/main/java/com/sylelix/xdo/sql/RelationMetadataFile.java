/*
 * Reads and writes relation metadata as XML through a Resource. read parses the resource's stream
 * into a DOM and decodes it as an SQLRelationClass, and write encodes the given object under a
 * "relation" root element. In both methods any failure, including Errors, is wrapped in a
 * MappingException that carries the resource description under "resource". Each method closes its
 * stream in finally, and a failed close is logged instead of thrown, so it does not replace the
 * returned value or the exception already in flight.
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

public class RelationMetadataFile implements MetadataFile
{

    public RelationMetadataFile(Resource resource)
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
            XMLDecoder xmldecoder = new XMLDecoder(document, SQLRelationClass.class.getName(), null);
            // If the decoded object is not an SQLRelationClass, the cast throws
            // ClassCastException, which the catch below wraps like any other failure.
            obj = (SQLRelationClass) xmldecoder.decode();
            return obj;
        }
        catch(Throwable throwable)
        {
            MappingException mappingexception = new MappingException(throwable);
            // The resource description is added so the error names the file that failed, since the
            // cause alone may not identify it.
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
                    // Only logged, so a close failure after a successful read still returns the
                    // decoded object.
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
            XMLEncoder xmlencoder = new XMLEncoder(outputstream, "relation", null);
            xmlencoder.getContext().setConsiderReference(false);
            xmlencoder.encode(metadata);
            // Flushing inside try makes a buffered write failure surface as a MappingException
            // rather than only being logged when the stream is closed.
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
                    // A close failure is logged here, so write can return normally even when
                    // closing the stream fails.
                    LOG.error(_resource.toDescription(), throwable);
                }
        }
    }

    private static Log LOG;
    private Resource _resource;

    static 
    {
        // One static logger is shared by all instances and is used only for errors raised while
        // closing streams.
        LOG = LogFactory.getLog(RelationMetadataFile.class.getName());
    }
}
