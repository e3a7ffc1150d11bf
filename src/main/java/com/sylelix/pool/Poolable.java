package com.sylelix.pool;

/**
 * 能用于池的资源对象接口。
 * 
 */
public interface Poolable {

	/**
	 * 返回对象的ID编码。
	 * @return ID编码。
	 */
	public String getId();

	/**
	 * 当前资源是否是可以使用的。
	 * 当不能进行逻辑关闭方法调用以后，资源需要通过该方法向资源池传递信息。
	 * @return true-本资源可以使用；否则本资源已经不能使用。
	 */
	public boolean isHealth();
	
	/**
	 * 当前资源不健康的原因。<br>
	 * 不健康意味着不能用于提供给用户，也不能返回给资源池。
	 */
	public Throwable getUnhealthCause();

	/**
	 * 资源被分配出去之前调用。<br>
	 * 提供给子类覆盖，在修改对象的状态为“已分配出去”的同时，需要修改“是否可用”的状态为“可用”。
	 */
	public void preAllocate();

	/**
	 * 增加监听器。<br>
	 * 本对象不会复制一份资源池的监听器，因此只添加一份监听器。
	 * @param listener 监听器。
	 */
	public void addListener(PoolableListener listener);

	/**
	 * 从监听器组中删除该监听器，只删除所找到的第一个该监听器。
	 * @param listener 监听器。
	 */
	public void removeListener(PoolableListener listener);

	/**
	 * 判断资源当前是否逻辑关闭。
	 */
	public boolean isLogicalClosed();
	
	/**
	 * 关闭当前资源，将其归还给资源池。
	 */
	public void logicalClose();

	/**
	 * 关闭资源。
	 * 关闭资源，将其销毁。
	 */
	public void physicalClose();
}
