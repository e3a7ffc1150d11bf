package com.sylelix.pool;

/**
 * 池监听器接口。
 * 
 */
public interface PoolListener {
	
	/**
	 * Mode values for poolableRemoved: 0 when setFree shrinks the pool, 1 when closing or returned
	 * after close, 2 unhealthy at allocation or returned as unusable, 3 returned while buffering
	 * is disabled.
	 */
	public static final int REMOVED_BY_MANUAL = 0;
	public static final int REMOVED_ON_EXIT = 1;
	public static final int REMOVED_FOR_UNUSABLE = 2;
	public static final int REMOVED_FOR_DISABLECACHE = 3;

	/**
	 * 池在创建对象时发生错误。
	 * @param pool 池。
	 * @param e 异常。
	 * @param spendingTime 时间花费
	 */
	public void poolableCreationFailed(Pool pool, Throwable e, long spendingTime);

	/**
	 * 池在创建对象时成功。
	 * @param pool 池。
	 * @param r 资源。
	 * @param spendingTime 时间花费
	 */
	public void poolableCreated(Pool pool, Poolable r, long spendingTime);

	/**
	 * 提取资源过程中发生的错误事件。
	 * @param pool 池。
	 * @param e 异常。
	 * @param spendingTime 时间花费。
	 */
	public void poolableAllocationFailed(Pool pool, Throwable e, long spendingTime);

	/**
	 * 资源池中的资源被分配出去事件。
	 * @param pool 池。
	 * @param r 资源。
	 * @param spendingTime 时间花费（毫秒）。
	 */
	public void poolableAllocated(Pool pool, Poolable r, long spendingTime);

	/**
	 * 资源池中的资源被回收事件。
	 * @param pool 池。
	 * @param r 资源。
	 * @param initiative true-资源是可以使用的； false-资源已经无效。
	 */
	public void poolableRestored(Pool pool, Poolable r, boolean initiative);
	
	/**
	 * 当从池中删除资源时，资源池收到通知。
	 * @param pool 池。
	 * @param r 资源。
	 * @param mode 删除资源的方式。
	 */
	public void poolableRemoved(Pool pool, Poolable r, int mode);
}
