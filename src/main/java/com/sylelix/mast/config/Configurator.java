/*
 * Lifecycle contract for a configurable unit that is identified by a global id and also filters
 * and consumes messages: init with the manager, then test, start, stop or changed.
 */
package com.sylelix.mast.config;

import com.sylelix.message.Consumer;
import com.sylelix.message.MessageFiler;

import java.io.Serializable;

public interface Configurator extends Serializable,MessageFiler,Consumer
{
	public String getGlobalid();
	
	public void init(Manager manager);
	public void start() throws Throwable;
	public void stop();
	
	/**
	 * 测试用于启动/停止的数据，但不实际启动或停止。本方法用于用户在保存前测试是否有语法错误。
	 */
	public void test() throws Throwable;
	
	/**
	 * 是否已经启动。
	 * @return 是true，否false。
	 */
	public boolean started();
	
	/**
	 * The String returned is shown to the caller.
	 */
	public String changed();
	
	public String toDescription();
}
