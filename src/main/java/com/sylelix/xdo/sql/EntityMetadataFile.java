/*
 * Loads and saves entity mapping metadata as XML through a Resource fixed at construction. read
 * parses the resource's input stream into a DOM document and decodes it as an SQLEntityClass.
 * write encodes the given metadata object under an "entity" root element. Any Throwable is wrapped
 * in a MappingException whose context carries the resource description. Streams are closed in
 * finally blocks, and close errors are logged rather than thrown, so they never replace the
 * returned value or the original exception.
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

public class EntityMetadataFile implements MetadataFile {

	public EntityMetadataFile(Resource resource) {
		Assert.notNull(resource, "resource");
		this._resource = resource;
	}

	public Object read() throws MappingException {
		InputStream inputStream = null;
		try{
			inputStream = _resource.createInputStream();

			Document doc = new DocumentUtil().parse(inputStream, false, null);

			return (SQLEntityClass)new XMLDecoder(doc, SQLEntityClass.class.getName(), null).decode();
		}catch(Throwable t){
			MappingException e = new MappingException(t);
			e.context().add("resource", _resource.toDescription());
			throw e;
		}finally{
			if(inputStream != null)
				try{inputStream.close();}catch(Throwable t){LOG.error(_resource.toDescription(), t);}
		}
	}

	public void write(Object metadata) throws MappingException {
		Assert.notNull(metadata, "metadata");

		OutputStream outputStream = null;

		try{
			outputStream = _resource.createOutputStream();
			
			XMLEncoder xmlEncoder = new XMLEncoder(outputStream, "entity", null);
			xmlEncoder.getContext().setConsiderReference(false);
			xmlEncoder.encode(metadata);
			
			// Flushes before the finally block closes the stream, so encoded bytes reach the
			// resource while failures can still become a MappingException.
			outputStream.flush();
		}catch(Throwable t){
			MappingException e = new MappingException(t);
			e.context().add("resource", _resource.toDescription());
			throw e;
		}finally{
			if(outputStream != null)
				try{outputStream.close();}catch(Throwable t){LOG.error(_resource.toDescription(), t);}
		}
	}

	private static Log LOG = LogFactory.getLog(EntityMetadataFile.class.getName());

	private Resource _resource;

}
