package com.sylelix.cache;

import com.sylelix.mast.Context;

import java.io.IOException;

/**
 * 数据缓存器动作
 * 
 *
 */
public interface HttpDataCacheAction {

	/**
	 * 模糊查询
	 * 
	 */
	boolean fuzzySearch(HttpDataCache cache, Context ctx) throws IOException;
	
	/**
	 * 精确查询
	 * 
	 */
	boolean accurateSearch(HttpDataCache cache, Context ctx) throws IOException;
	
	/**
	 * 重新加载数据
	 * 
	 */
	boolean refresh(HttpDataCache cache, Context ctx) throws IOException;
	
	/**
	 * 新增一个项
	 * 
	 */
	boolean addItem(HttpDataCache cache, Context ctx) throws IOException;
	
	/**
	 * 修改一个项
	 * 
	 */
	boolean modifyItem(HttpDataCache cache, Context ctx) throws IOException;
	
	/**
	 * 删除一个项
	 * 
	 */
	boolean deleteItem(HttpDataCache cache, Context ctx) throws IOException;
	
	/**
	 * 审批一个项
	 * 
	 */
	boolean approveItem(HttpDataCache cache, Context ctx) throws IOException;
	
	/**
	 * 反审批一个项
	 * 
	 */
	boolean disapproveItem(HttpDataCache cache, Context ctx) throws IOException;
	
	/**
	 * 删除一个审批项
	 * 
	 */
	boolean removeAuditItem(HttpDataCache cache, Context ctx) throws IOException;
	
	/**
	 * 修改一个审批项
	 * 
	 */
	boolean modifyAuditItem(HttpDataCache cache, Context ctx) throws IOException;
	
	/**
	 * 批量操作
	 * 
	 */
	boolean batch(HttpDataCache cache, Context ctx) throws IOException;
	
	/**
	 * 执行其他操作
	 * 
	 */
	boolean doSomething(HttpDataCache cache, Context ctx) throws IOException;
}
