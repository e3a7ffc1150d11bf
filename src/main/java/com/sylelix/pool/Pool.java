package com.sylelix.pool;

/**
 * 池接口。
 * 
 */
public interface Pool {

	/**
	 * 返回资源池的名称。
	 * @return 名称。
	 */
	public String getName();

	/**
	 * 设置资源池的工厂对象。
	 * @param factory 提供资源池的工厂对象。
	 */
	public void setFactory(PoolableFactory factory);

	/**
	 * 返回资源池的工厂对象。
	 * @return 资源池的工厂对象。
	 */
	public PoolableFactory getFactory();

	/**
	 * 判断是否允许缓存：控制是否需要保存运行资源。
	 * @return true增加运行资源时，池会保存运行资源；否则池不会保存运行资源。
	 */
	public boolean isBufferEnabled();
	
	/**
	 * 设置是否允许缓存。
	 * @param bufferEnabled true允许缓存； false不能缓存。
	 */
	public void setBufferEnabled(boolean bufferEnabled);
	
	/**
	 * 提取资源。
	 * @return 资源。
	 * @throws PoolException 池异常。
	 */
	public Poolable allocate() throws PoolException;

	/**
	 * 返回当前时间内池中可以使用的空闲资源数量。
	 * @return 空闲资源数量。
	 */
	public int getFree();

	/**
	 * 返回当前分配出去的资源数量。
	 * @return 被占用的资源数量。
	 */
	public int getAllocated();
	
	/**
	 * 返回当前池的资源总数量。
	 * @return 池的资源总数量。
	 */
	public int getTotal();
	
	/**
	 * 返回资源池最大容量。
	 * 当返回值小于等于0时，表示无限制。
	 * @return 资源池最大容量。
	 */
	public int getMax();

	/**
	 * 设置资源池最大容量。
	 * 提供大于0的值为资源池进行容量限制。
	 * @param max 资源池最大容量。
	 */
	public void setMax(int max);
	
	/**
	 * 返回申请资源时的等待超时时间。
	 * @return 超时时间。
	 */
	public long getWaitTimeout();
	
	/**
	 * 设置申请资源时的等待超时时间。
	 * @param timeout 超时时间。
	 */
	public void setWaitTimeout(long timeout);

	/**
	 * 设置池中空闲资源的数量。
	 * 参数值大于当前值时，则增加新的资源使之达到指定数量。
	 * 参数值小于当前值时，则会关闭并删除部分资源，以使池中资源数量达到指定数量。
	 * 参数值等于0时，则会关闭并删除池中的所有资源。
	 * @param count 期望的空闲资源数量。
	 */
	public void setFree(int count);
	
	/**
	 * 返回当前池是否处于关闭状态。
	 * @return true-为关闭状态；否则为未关闭状态。
	 */
	public boolean isClosed();

	/**
	 * 设置池的状态为关闭状态。
	 * @param closed 池的状态。true-将池设置为关闭状态；否则，将池设置为打开状态。
	 */
	public void setClosed(boolean closed);
	
	/**
	 * 增加池事件监听器。
	 * 池的监听器可以为空。
	 * 池的监听器可以是重复的，即一个监听器被加入多次，则该监听器被调用多次。
	 * @param listener 池事件监听器。
	 */
	public void addListener(PoolListener listener);

	/**
	 * 从资源池监听器组中移除一个监听器。
	 * 只删除监听器组中第一个找到的该监听器，其他监听器不做影响。
	 * @param listener 监听器。
	 */
	public void removeListener(PoolListener listener);
}
