/*
 * Base for pooled objects: it holds the listeners to tell when the object is handed back, a
 * logical-closed flag and a stored cause of unhealthiness. Before lending, the pool calls
 * preAllocate and registers itself. logicalClose then calls each listener's restored with the
 * initiative flag, and finalize hands back an object still open with initiative false.
 */
package com.sylelix.pool;

import com.sylelix.lang.ArrayUtil;

import org.apache.commons.logging.Log;

/**
 * <code>Poolable</code>接口的抽象类。
 * 
 */
public abstract class AbstractPoolable implements Poolable {

	/**
	 * 返回当前对象的日志变量。
	 */
	public abstract Log getLog();

	/**
	 * 事件监听器
	 */
	protected PoolableListener[] _listeners;

	/**
	 * 判断资源当前是否逻辑关闭。
	 */
	protected boolean _logicalClosed = true;
	
	/**
	 * 当前资源不健康的原因。<br>
	 * 不健康意味着不能用于提供给用户，也不能返回给资源池。
	 */
	protected Throwable _unhealthCause;
	
	/**
	 * 获得资源不健康的原因。
	 */
	public Throwable getUnhealthCause() {
		return _unhealthCause;
	}
	
	/**
	 * 分配资源前调用：将资源标记为未逻辑关闭，并清除不健康的原因。<br>
	 * 提供给子类覆盖。
	 */
	public void preAllocate() {
		// Objects start as logically closed. Clearing the old cause lets a reused object start
		// clean.
		_logicalClosed = false;
		_unhealthCause = null;
	}

	/**
	 * <b>警告：</b><br>
	 * 本对象不会复制一份资源池的监听器，因此只添加一份监听器。
	 */
	public void addListener(PoolableListener listener) {
		if (listener == null) return;
		_listeners = (PoolableListener[])ArrayUtil.addElement(_listeners, listener, PoolableListener.class);
	}

	/**
	 * 从监听器组中删除该监听器，只删除所找到的第一个该监听器。
	 */
	public void removeListener(PoolableListener listener) {
		if (listener == null || _listeners == null) return;
		for (int i = 0; i < _listeners.length; i++) {
			// Listeners are matched by identity, not by equals.
			if (listener == _listeners[i]) {
				_listeners = (PoolableListener[])ArrayUtil.removeElement(_listeners, i, PoolableListener.class);
				return;
			}
		}
	}
	
	public boolean isLogicalClosed() {
		return _logicalClosed;
	}
	
	/**
	 * 关闭当前资源，将其归还给资源池。<br>
	 * 调用<code>logicalClose(true)</code>。
	 */
	public final void logicalClose() {
		logicalClose(true);
	}
	
	/**
	 * 关闭当前资源，将其归还给资源池。<br>
	 * 子类实现，如果覆盖该方法，则务必先调用<code>super.logicalClose(initiative)</code>，再执行其他的处理逻辑。
	 * @param initiative 资源是否有用的。
	 */
	protected void logicalClose(boolean initiative) {
		PoolableListener[] ls = _listeners;
		if (ls == null) return;
		for (int i = 0; i < ls.length; i++)
			ls[i].restored(this, initiative);
		// The flag is set only after every listener has run.
		_logicalClosed = true;
	}

	public void finalize() throws Throwable {
		 if (!isLogicalClosed()) {
			 getLog().warn(new StringBuffer(String.valueOf(getId())).append(" has not been closed evidently.").toString());
			 // Passing false makes AbstractPool.restored close the object physically instead of
			 // keeping it.
			 logicalClose(false);
		 }
		 _unhealthCause = null;
		super.finalize();
	}

}
