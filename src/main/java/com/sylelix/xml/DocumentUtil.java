/*
 * Creates, parses and writes W3C DOM documents with the JDK's JAXP API. Each method asks XMLUtil
 * for a fresh factory on every call, so no parser or transformer is shared between calls or
 * threads, and any settings XMLUtil applies to those factories hold here too. Any failure inside a
 * method, checked or not, is rethrown as an XMLException, often with the arguments recorded in its
 * context. The two creation methods are static, while the parse and save overloads are instance
 * methods that differ only in where the bytes come from or go to.
 */
package com.sylelix.xml;

import com.sylelix.io.Resource;
import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;

public class DocumentUtil {
	
    /**
     * Used only by parse(Resource, ...), to log a failure while closing the stream it opened.
     */
    protected static Log LOG = LogFactory.getLog(DocumentUtil.class.getName()); // initialize log
    
    /**
     * Builds an empty document whose root element is qualifiedName, through the DOMImplementation
     * of a newly made builder. namespaceURI and documentType are passed on unchecked and may be
     * null.
     */
    public static Document createDocument(String namespaceURI, String qualifiedName, DocumentType documentType) throws XMLException {
        // This check runs before the try, so whatever it throws is not wrapped by the catch below.
        Assert.hasLength(qualifiedName, "qualifiedName");
    	try {
        	DocumentBuilderFactory factory = XMLUtil.newDocumentBuilderFactory();
        	DocumentBuilder builder = factory.newDocumentBuilder();
        	DOMImplementation impl = builder.getDOMImplementation();
			return impl.createDocument(namespaceURI, qualifiedName, documentType);
    	} catch (Throwable e) {
			XMLException xe = new XMLException(e);
			xe.context().add("namespaceURI", namespaceURI);
			xe.context().add("qualifiedName", qualifiedName);
			throw xe;
    	}
    }
    
    /**
     * Builds a DocumentType node that can then be handed to createDocument. qualifiedName and
     * systemId must be non-empty, while publicId may be null or empty.
     */
    public static DocumentType createDocumentType(String qualifiedName, String publicId, String systemId) throws XMLException {
    	Assert.hasLength(qualifiedName, "qualifiedName");
    	Assert.hasLength(systemId, "systemId");
    	try {
        	DocumentBuilderFactory factory = XMLUtil.newDocumentBuilderFactory();
        	DocumentBuilder builder = factory.newDocumentBuilder();
        	DOMImplementation impl = builder.getDOMImplementation();
			return impl.createDocumentType(qualifiedName, publicId, systemId);
    	} catch (Throwable e) {
			XMLException xe = new XMLException(e);
			xe.context().add("qualifiedName", qualifiedName);
			xe.context().add("publicId", publicId);
			xe.context().add("systemId", systemId);
			throw xe;
    	}
    }
    
    /**
     * Opens the resource's stream itself and therefore owns it, closing it in the finally block
     * whether parsing succeeds or fails. A failure to close is only logged, so the parsed document
     * or the original exception still reaches the caller.
     */
    public Document parse(Resource resource, boolean validating, ErrorHandler errorHandler) throws XMLException {
        Assert.notNull(resource, "resource");
		InputStream stream = null;
    	try {
    		stream = resource.createInputStream();
        	DocumentBuilderFactory factory = XMLUtil.newDocumentBuilderFactory();
        	// Set before newDocumentBuilder, since a builder takes the factory's settings at the
        	// moment it is created.
        	factory.setValidating(validating);
        	DocumentBuilder builder = factory.newDocumentBuilder();
        	// With null the builder keeps its own default error handler.
        	if ( errorHandler != null ) builder.setErrorHandler(errorHandler);
        	return builder.parse(stream);
    	} catch (Throwable e) {
			// The resource's string form becomes the message, so the failing source shows up
			// without a separate context entry.
			XMLException xe = new XMLException(resource + "", e);
			xe.context().add("validating", validating);
	    	throw xe;
    	} finally {
    		if ( stream != null ) {
    			try {
					stream.close();
				} catch (Throwable e) {
					LOG.error(resource + "", e);
				}
    		}
		}
    }

    /**
     * Same steps as the Resource overload, but the parser opens and closes the file itself, and
     * the file is recorded in the error context.
     */
    public Document parse(File file, boolean validating, ErrorHandler errorHandler) throws XMLException {
        Assert.notNull(file, "file");
    	try {
        	DocumentBuilderFactory factory = XMLUtil.newDocumentBuilderFactory();
        	factory.setValidating(validating);
        	DocumentBuilder builder = factory.newDocumentBuilder();
        	if ( errorHandler != null ) builder.setErrorHandler(errorHandler);
        	return builder.parse(file);
    	} catch (Throwable e) {
			XMLException xe = new XMLException(e);
			xe.context().add("file", file);
			xe.context().add("validating", validating);
	    	throw xe;
    	}
    }

    /**
     * Passes the URL's external form as a system ID string, so the parser opens the connection and
     * can resolve relative references against it.
     */
    public Document parse(URL url, boolean validating, ErrorHandler errorHandler) throws XMLException {
        Assert.notNull(url, "url");
    	try {
        	DocumentBuilderFactory factory = XMLUtil.newDocumentBuilderFactory();
        	factory.setValidating(validating);
        	DocumentBuilder builder = factory.newDocumentBuilder();
        	if ( errorHandler != null ) builder.setErrorHandler(errorHandler);
        	return builder.parse(url.toExternalForm());
    	} catch (Throwable e) {
			XMLException xe = new XMLException(e);
			xe.context().add("url", url);
			xe.context().add("validating", validating);
	    	throw xe;
    	}
    }

    /**
     * The InputSource is not recorded in the error context, only the validating flag.
     */
    public Document parse(InputSource source, boolean validating, ErrorHandler errorHandler) throws XMLException {
        Assert.notNull(source, "inputSource");
    	try {
        	DocumentBuilderFactory factory = XMLUtil.newDocumentBuilderFactory();
        	factory.setValidating(validating);
        	DocumentBuilder builder = factory.newDocumentBuilder();
        	if ( errorHandler != null ) builder.setErrorHandler(errorHandler);
        	return builder.parse(source);
    	} catch (Throwable e) {
			XMLException xe = new XMLException(e);
			xe.context().add("validating", validating);
	    	throw xe;
    	}
    }

    /**
     * The caller's stream is read but not closed here, so the caller stays responsible for closing
     * it.
     */
    public Document parse(InputStream inputStream, boolean validating, ErrorHandler errorHandler) throws XMLException {
        Assert.notNull(inputStream, "inputStream");
    	try {
        	DocumentBuilderFactory factory = XMLUtil.newDocumentBuilderFactory();
        	factory.setValidating(validating);
        	DocumentBuilder builder = factory.newDocumentBuilder();
        	if ( errorHandler != null ) builder.setErrorHandler(errorHandler);
        	return builder.parse(inputStream);
    	} catch (Throwable e) {
			XMLException xe = new XMLException(e);
			xe.context().add("validating", validating);
	    	throw xe;
    	}
    }

    /**
     * systemId gives the parser a base for resolving relative references in the document, which a
     * bare stream cannot provide.
     */
    public Document parse(InputStream inputStream, String systemId, boolean validating, ErrorHandler errorHandler) throws XMLException {
        Assert.notNull(inputStream, "inputStream");
    	try {
        	DocumentBuilderFactory factory = XMLUtil.newDocumentBuilderFactory();
        	factory.setValidating(validating);
        	DocumentBuilder builder = factory.newDocumentBuilder();
        	if ( errorHandler != null ) builder.setErrorHandler(errorHandler);
        	return builder.parse(inputStream, systemId);
    	} catch (Throwable e) {
			XMLException xe = new XMLException(e);
			xe.context().add("validating", validating);
	    	throw xe;
    	}
    }
    
    /**
     * A transformer made with no stylesheet copies the node unchanged to the target, so this
     * serialises the DOM with the default output properties. A new factory and transformer are
     * made on every call.
     */
    public void save(Node node, File file) throws XMLException {
        Assert.notNull(node, "node");
        Assert.notNull(file, "file");
    	try {
			TransformerFactory transformerFactory = XMLUtil.newTransformerFactory();
			Transformer transformer = transformerFactory.newTransformer();
			Source source = new DOMSource(node);
			Result result = new StreamResult(file);
			transformer.transform(source, result);
    	} catch (Throwable e) {
    		XMLException xe = new XMLException(e);
    		xe.context().add("file", file);
			throw xe;
		}
    }

    /**
     * The URL's external form becomes the result's system ID, so the transformer itself opens the
     * target for writing.
     */
    public void save(Node node, URL url) throws XMLException {
        Assert.notNull(node, "node");
        Assert.notNull(url, "url");
    	try {
			TransformerFactory transformerFactory = XMLUtil.newTransformerFactory();
			Transformer transformer = transformerFactory.newTransformer();
			Source source = new DOMSource(node);
			Result result = new StreamResult(url.toExternalForm());
			transformer.transform(source, result);
    	} catch (Throwable e) {
    		XMLException xe = new XMLException(e);
    		xe.context().add("url", url);
			throw xe;
		}
    }

    /**
     * The stream belongs to the caller and stays open. Unlike the File and URL overloads, no
     * context is added to the exception.
     */
    public void save(Node node, OutputStream outputStream) throws XMLException {
        Assert.notNull(node, "node");
        Assert.notNull(outputStream, "outputStream");
    	try {
			TransformerFactory transformerFactory = XMLUtil.newTransformerFactory();
			Transformer transformer = transformerFactory.newTransformer();
			Source source = new DOMSource(node);
			Result result = new StreamResult(outputStream);
			transformer.transform(source, result);
    	} catch (Throwable e) {
			throw new XMLException(e);
		}
    }

    /**
     * As with the OutputStream overload, the writer is neither flushed nor closed here.
     */
    public void save(Node node, Writer writer) throws XMLException {
        Assert.notNull(node, "node");
        Assert.notNull(writer, "writer");
    	try {
			TransformerFactory transformerFactory = XMLUtil.newTransformerFactory();
			Transformer transformer = transformerFactory.newTransformer();
			Source source = new DOMSource(node);
			Result result = new StreamResult(writer);
			transformer.transform(source, result);
    	} catch (Throwable e) {
			throw new XMLException(e);
		}
    }
    
}
