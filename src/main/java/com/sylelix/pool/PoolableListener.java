package com.sylelix.pool;

/**
 * 资源池的资源监听器。
 * 
 */
public interface PoolableListener {

	/**
	 * 发生在资源已经进行过逻辑关闭以后。
	 * @param r 本资源。
	 * @param initiative 资源是可以使用的(true)； 否则资源已经无效(false)。
	 */
	public void restored(Poolable r, boolean initiative);
}
