/*
 * Holds the role allocations of one identity and moves them between a Resource and XML. read
 * parses the resource's stream into a DOM document and decodes it as an Allocations; write encodes
 * this object under an "allocations" root element. Both close their stream in a finally block and
 * only log a failing close, so a close error never replaces the exception that ended the try.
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
import java.io.Serializable;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.w3c.dom.Document;

/**
 * 角色分配: which roles each principal of one identity holds. The target is the id of that
 * identity; items maps a principal (e.g. a user name) to its role ids.
 */
public class Allocations implements Serializable {

	private final static Log LOG = LogFactory.getLog(Allocations.class.getName());

	private String target;

	private Properties items;

	/**
	 * The id of the identity these allocations belong to.
	 */
	public String target() {
		return target;
	}

	/**
	 * Keys the allocations to an identity id.
	 */
	public void init(String identityid) {
		target = identityid;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public Properties getItems() {
		// Created lazily so callers can add entries without a null check; after setItems(null) the
		// next call creates a fresh, empty table.
		if (items == null) {
			items = new Properties();
		}
		return items;
	}

	public void setItems(Properties items) {
		this.items = items;
	}

	public static Allocations read(Resource resource) throws EIOException, XMLException, EndecException {
		Assert.notNull(resource, "resource");
		InputStream in = null;
		try {
			in = resource.createInputStream();
			Document document = new DocumentUtil().parse(in, false, null);
			// A ClassNotFoundException while decoding is rewrapped as EndecException, so callers
			// see only the declared exception types.
			return (Allocations) new XMLDecoder(document, Allocations.class.getName(), null).decode();
		} catch (ClassNotFoundException e) {
			throw new EndecException(e);
		} finally {
			try {
				if (in != null) in.close();
			} catch (Throwable t) {
				LOG.error(resource.toDescription(), t);
			}
		}
	}

	public void write(Resource resource) throws EIOException, EndecException {
		Assert.notNull(resource, "resource");
		OutputStream out = null;
		try {
			out = resource.createOutputStream();
			new XMLEncoder(out, "allocations", null).encode(this);
			// Flushed inside the try, so a failing flush still raises EIOException rather than
			// only being logged by the close in the finally block.
			out.flush();
		} catch (IOException e) {
			throw new EIOException(e);
		} finally {
			try {
				if (out != null) out.close();
			} catch (Throwable t) {
				LOG.error(resource.toDescription(), t);
			}
		}
	}
}
