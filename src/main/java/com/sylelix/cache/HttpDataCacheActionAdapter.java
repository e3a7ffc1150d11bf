/*
 * Default HttpDataCacheAction that supports no operation: each method writes the same notice into
 * the HTTP session and returns false, without touching the cache. A subclass can override just the
 * operations it supports and inherit this refusal for the rest.
 */
package com.sylelix.cache;

import com.sylelix.mast.Context;

import java.io.IOException;

public class HttpDataCacheActionAdapter implements HttpDataCacheAction{

	/**
	 * A user-facing notice meaning "illegal request: the system does not provide this function";
	 * all methods share it.
	 */
	private static String MSG = "非法请求：系统未提供该功能";
	
	public boolean accurateSearch(HttpDataCache cache, Context ctx)
			throws IOException {
		// Written under a fixed session key, so it replaces any earlier message stored under that
		// key.
		ctx.getRequest().getSession().setAttribute("com.sylelix.mast.session.message", MSG);
		// HttpDataCache returns this false unchanged to its caller, marking the operation as not
		// carried out.
		return false;
	}

	public boolean addItem(HttpDataCache cache, Context ctx) throws IOException {
		ctx.getRequest().getSession().setAttribute("com.sylelix.mast.session.message", MSG);
		return false;
	}

	public boolean approveItem(HttpDataCache cache, Context ctx)
			throws IOException {
		ctx.getRequest().getSession().setAttribute("com.sylelix.mast.session.message", MSG);
		return false;
	}

	public boolean modifyAuditItem(HttpDataCache cache, Context ctx)
			throws IOException {
		ctx.getRequest().getSession().setAttribute("com.sylelix.mast.session.message", MSG);
		return false;
	}

	public boolean removeAuditItem(HttpDataCache cache, Context ctx)
			throws IOException {
		ctx.getRequest().getSession().setAttribute("com.sylelix.mast.session.message", MSG);
		return false;
	}

	public boolean batch(HttpDataCache cache, Context ctx) throws IOException {
		ctx.getRequest().getSession().setAttribute("com.sylelix.mast.session.message", MSG);
		return false;
	}

	public boolean deleteItem(HttpDataCache cache, Context ctx)
			throws IOException {
		ctx.getRequest().getSession().setAttribute("com.sylelix.mast.session.message", MSG);
		return false;
	}

	public boolean disapproveItem(HttpDataCache cache, Context ctx)
			throws IOException {
		ctx.getRequest().getSession().setAttribute("com.sylelix.mast.session.message", MSG);
		return false;
	}

	public boolean doSomething(HttpDataCache cache, Context ctx)
			throws IOException {
		ctx.getRequest().getSession().setAttribute("com.sylelix.mast.session.message", MSG);
		return false;
	}

	public boolean fuzzySearch(HttpDataCache cache, Context ctx)
			throws IOException {
		ctx.getRequest().getSession().setAttribute("com.sylelix.mast.session.message", MSG);
		return false;
	}

	public boolean modifyItem(HttpDataCache cache, Context ctx)
			throws IOException {
		ctx.getRequest().getSession().setAttribute("com.sylelix.mast.session.message", MSG);
		return false;
	}

	public boolean refresh(HttpDataCache cache, Context ctx) throws IOException {
		ctx.getRequest().getSession().setAttribute("com.sylelix.mast.session.message", MSG);
		return false;
	}
}
