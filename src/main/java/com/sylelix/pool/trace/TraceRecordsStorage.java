/*
 * Stores a TraceRecords set as XML and reads it back. write encodes a TraceRecordsBean, copying
 * any other implementation into one first. read parses the stream into a DOM document and decodes
 * it into a TraceRecordsBean.
 */
package com.sylelix.pool.trace;

import com.sylelix.lang.Assert;
import com.sylelix.lang.endec.EndecException;
import com.sylelix.lang.endec.xml.XMLDecoder;
import com.sylelix.lang.endec.xml.XMLEncoder;
import com.sylelix.xml.DocumentUtil;
import com.sylelix.xml.XMLException;

import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;

public class TraceRecordsStorage {

	public static TraceRecords read(InputStream inputStream) throws XMLException, EndecException {
		Assert.notNull(inputStream, "inputStream");

		DocumentUtil documentUtil = new DocumentUtil();
		Document document = documentUtil.parse(inputStream, false, null);

		try {
			// The class is looked up by name only once and then cached. A failed lookup becomes
			// NoClassDefFoundError, while a ClassNotFoundException from the decoder is wrapped in
			// RuntimeException.
			Class clazz = traceRecordsBeanClass;

			if (clazz == null) {
				try {
					clazz = Class.forName("com.sylelix.pool.trace.TraceRecordsBean");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}

				traceRecordsBeanClass = clazz;
			}

			XMLDecoder xmlDecoder = new XMLDecoder(document, clazz.getName(), null);
			return (TraceRecords) xmlDecoder.decode();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Starts null and is filled on the first read; every later call shares it.
	 */
	static Class traceRecordsBeanClass;

	public static void write(TraceRecords records, OutputStream outputStream) throws EndecException {
		Assert.notNull(records, "records");
		Assert.notNull(outputStream, "outputStream");

		XMLEncoder xmlEncoder = new XMLEncoder(outputStream, "trace-records", null);
		// Non-bean inputs go through copyFrom, so the encoded object is always a TraceRecordsBean,
		// the class that read decodes into.
		if (records instanceof TraceRecordsBean) {
			xmlEncoder.encode(records);
		} else {
			TraceRecordsBean bean = new TraceRecordsBean();
			bean.copyFrom(records);

			xmlEncoder.encode(bean);
		}
	}
}
