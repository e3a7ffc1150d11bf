/*
 * Reads and writes an AddrControl as XML through a Resource. read parses the stream without
 * validation, decodes it into an AddrControl and validates each span before returning. write
 * encodes under the root element "address-control". Both close their stream in finally and log
 * close failures instead of throwing.
 */
package com.sylelix.mast.security;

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

public class AddrControlFile {

	private static Log LOG = LogFactory.getLog(AddrControlFile.class.getName());

	public AddrControlFile() {

	}

	public AddrControl read(Resource resource) throws EIOException,
			XMLException, EndecException {
		Assert.notNull(resource, "resource");
		InputStream inputStream = null;
		try {
			inputStream = resource.createInputStream();
			Document doc = new DocumentUtil().parse(inputStream, false, null);
			AddrControl ac = (AddrControl) new XMLDecoder(doc,AddrControl.class.getName(),null).decode();
			ac.validate();
			return ac;
		} catch (EIOException e) {
			throw e;
		} catch (XMLException e) {
			throw e;
		} catch (EndecException e) {
			throw e;
		} catch (ClassNotFoundException e) {
			// A class missing during decoding is reported as an EndecException, so callers see
			// only the declared exception types.
			throw new EndecException(e);
		}finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Throwable t) {
					LOG.error(resource.toDescription(), t);
				}
			}
		}
	}
	public void write(AddrControl addrControl,Resource resource)throws EIOException,
	EndecException{
		Assert.notNull(addrControl,"addrControl");
		Assert.notNull(resource,"resource");
		OutputStream outputStream=null;
		try{
			outputStream=resource.createOutputStream();
			XMLEncoder e=new XMLEncoder(outputStream,"address-control",null);
			e.encode(addrControl);
			// Flushing inside the try makes a failed flush throw as EIOException, while a failed
			// close is only logged.
			outputStream.flush();
		}catch (EIOException e) {
			throw e;
		}catch (EndecException e) {
			throw e;
		} catch (IOException e) {
			throw new EIOException(e);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Throwable t) {
					LOG.error(resource.toDescription(), t);
				}
			}
		}
	}
}
