/*
 * Reads and writes a Mapping as an XML document through the configured Resource. read parses the
 * resource's stream into a DOM and decodes it into a Mapping, and write encodes a Mapping under a
 * "mapping" root element straight to the resource's output stream. Both use _resource directly, so
 * setResource has to come first. This format has no column indexes and no preview.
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

/**
 * <h3>XML Mapping File.</h3>
 *
 * @see Mapping
 * @see XLSMappingFile
 */
public class XMLMappingFile implements MappingFile {
    private static final Log LOG = LogFactory.getLog(XMLMappingFile.class.getName());

    public XMLMappingFile() {
    }

    public Indexes getIndexes() {
        return null;
    }

    public Resource getResource() {
        return _resource;
    }

    public boolean isReadable() {
        return true;
    }

    public boolean isWriteable() {
        return true;
    }

    public String[][] preview() {
        return null;
    }

    public void setResource(Resource resource) {
        _resource = resource;
    }

    /**
     * Failures in opening, parsing or decoding are wrapped in a MappingException that carries the
     * resource text under the "resource" context key.
     */
    public Mapping read() throws MappingException {
        InputStream inputStream = null;
        try {
            inputStream = _resource.createInputStream();
            Document doc = new DocumentUtil().parse(inputStream, false, null);
            XMLDecoder decoder = new XMLDecoder(doc, Mapping.class.getName(), null);
            return (Mapping) decoder.decode();
        } catch (Throwable t) {
            MappingException e = new MappingException(t);
            e.context().add("resource", _resource + "");
            throw e;
        } finally {
            // A failure to close is only logged, so it cannot replace the decoded result or the
            // exception from the try block.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable t) {
                    LOG.error(_resource + "", t);
                }
            }
        }
    }

    public void write(Mapping mapping) throws MappingException {
        Assert.notNull(mapping, "mapping");
        OutputStream outputStream = null;
        try {
            outputStream = _resource.createOutputStream();
            XMLEncoder e = new XMLEncoder(outputStream, "mapping", null);
            e.encode(mapping);
            // Flushing inside the try means write errors are wrapped like any other failure,
            // rather than surfacing only at close where they would just be logged.
            outputStream.flush();
        } catch (Throwable t) {
            MappingException e = new MappingException(t);
            e.context().add("resource", _resource + "");
            throw e;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable t) {
                    LOG.error(_resource + "", t);
                }
            }
        }
    }

    private Resource _resource;
}
