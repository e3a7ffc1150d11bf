/*
 * Adds request-driven operations to DataCache: each operation hands this cache and the request
 * context to the attached HttpDataCacheAction and returns its boolean answer. With no action
 * attached, each returns false and does nothing. An optional CustomLayout, when set, decides which
 * column names are displayed.
 */
package com.sylelix.cache;

import com.sylelix.mast.Context;

import java.io.IOException;

@SuppressWarnings("unchecked")
public class HttpDataCache extends DataCache{

	/**
	 * When null, every operation below reports false.
	 */
	private HttpDataCacheAction action;
	
	private CustomLayout layout;
	
	/**
	 * 精确查询
	 * 
	 */
	public boolean accurateSearch(final Context ctx) throws IOException {
		if (getAction() == null)
			return false;
		return getAction().accurateSearch(this, ctx);
	}

	/**
	 * 新增一个项
	 * 
	 */
	public boolean addItem(final Context ctx) throws IOException {
		if (getAction() == null)
			return false;
		return getAction().addItem(this, ctx);
	}

	/**
	 * 审批一个项
	 * 
	 */
	public boolean approveItem(final Context ctx) throws IOException {
		if (getAction() == null)
			return false;
		return getAction().approveItem(this, ctx);
	}

	/**
	 * 批量操作
	 * 
	 */
	public boolean batch(final Context ctx) throws IOException {
		if (getAction() == null)
			return false;
		return getAction().batch(this, ctx);
	}

	/**
	 * 删除一个项
	 * 
	 */
	public boolean deleteItem(final Context ctx) throws IOException {
		if (getAction() == null)
			return false;
		return getAction().deleteItem(this, ctx);
	}

	/**
	 * 反审批一个项
	 * 
	 */
	public boolean disapproveItem(final Context ctx) throws IOException {
		if (getAction() == null)
			return false;
		return getAction().disapproveItem(this, ctx);
	}

	/**
	 * 修改一个审批项
	 * 
	 */
	public boolean modifyAuditItem(Context ctx) throws IOException {
		// These two audit operations read the field directly rather than through getAction, so an
		// overridden getAction does not reach them.
		if (action == null)
			return false;
		return action.modifyAuditItem(this, ctx);
	}

	/**
	 * 删除一个审批项
	 * 
	 */
	public boolean removeAuditItem(Context ctx) throws IOException {
		if (action == null)
			return false;
		return action.removeAuditItem(this, ctx);
	}

	/**
	 * 执行其他操作
	 * 
	 */
	public boolean doSomething(final Context ctx) throws IOException {
		if (getAction() == null)
			return false;
		return getAction().doSomething(this, ctx);
	}

	/**
	 * 模糊查询
	 * 
	 */
	public boolean fuzzySearch(final Context ctx) throws IOException {
		if (getAction() == null)
			return false;
		return getAction().fuzzySearch(this, ctx);
	}

	/**
	 * 修改一个项
	 * 
	 */
	public boolean modifyItem(final Context ctx) throws IOException {
		if (getAction() == null)
			return false;
		return getAction().modifyItem(this, ctx);
	}

	/**
	 * 重新加载数据
	 * 
	 */
	public boolean refresh(final Context ctx) throws IOException {
		if (getAction() == null)
			return false;
		return getAction().refresh(this, ctx);
	}
	
	public String[] displayable() {
		// The layout is first synced with the names currently readable from the records, then its
		// own column list is used.
		if (layout != null) {
			layout.sync(viewable());
			return layout.displayable();
		}
		else {
			// Without a layout, the inherited column choice applies.
			return super.displayable();
		}
	}

	// getters and setters
	
	public HttpDataCacheAction getAction() {
		return action;
	}

	public void setAction(final HttpDataCacheAction action) {
		this.action = action;
	}

	public CustomLayout getLayout() {
		return layout;
	}

	public void setLayout(CustomLayout layout) {
		this.layout = layout;
	}
}
