/*
 * Keeps idle resources made by a PoolableFactory in a linked list and lends them out, counting how
 * many are on loan and telling registered PoolListeners of every creation, loan, return and
 * removal. allocate takes the head of the list, or builds a new object through createPoolable when
 * the list is empty, discards unhealthy objects, and registers the pool as the object's listener.
 * When the borrower logically closes the object, restored either puts it back at the tail or
 * destroys it. List and counter changes run under _lock, which is also the monitor that a borrower
 * blocked at the size limit waits on. Closing the pool or turning buffering off destroys the idle
 * objects.
 */
package com.sylelix.pool;

import com.sylelix.lang.ArrayUtil;

import java.util.LinkedList;
import java.util.NoSuchElementException;

import org.apache.commons.logging.Log;

/**
 * 资源池的基类。
 * 
 */
public abstract class AbstractPool implements Pool, PoolableListener {

	/**
	 * 返回当前对象的日志变量。
	 */
	public abstract Log getLog();

	/**
	 * 用于存放对象实例的列表。
	 */
	protected LinkedList _pool = new LinkedList();

	/**
	 * 数据同步锁
	 */
	protected Object _lock = new Object();
	
	/**
	 * 已分配出去的资源数量
	 */
	protected int _allocated = 0;

	/**
	 * 标志当前资源池状态
	 */
	protected boolean _closed = false;

	/**
	 * 资源池的监听器组
	 */
	protected PoolListener[] _listeners = null;
	
	/**
	 * 资源池最大容量。小于等于0时，表示无限制。
	 */
	private int _max = -1;
	
	/**
	 * 等待超时时间
	 */
	private long _waitTimeout = -1l;
	
	/**
	 * 资源池的工厂
	 */
	private PoolableFactory _factory = null;
	
	/**
	 * 是否允许缓存：控制是否需要保存运行资源
	 */
	private boolean _bufferEnabled = true;

	/**
	 * 获得资源工厂。
	 * @return 返回资源工厂对象。
	 */
	public PoolableFactory getFactory() {
		return _factory;
	}

	/**
	 * 设置资源工厂。
	 * @param factory 资源工厂。
	 */
	public void setFactory(PoolableFactory factory) {
		_factory = factory;
	}
	
	/**
	 * 判断是否允许缓存：控制是否需要保存运行资源
	 * @return	true提供缓存支持；false不提供缓存支持。
	 */
	public boolean isBufferEnabled() {
		return _bufferEnabled;
	}

	/**
	 * 设置是否允许缓存：控制是否需要保存运行资源
	 * @param bufferEnabled 传入true提供缓存支持；否则不提供缓存支持。
	 */
	public void setBufferEnabled(boolean bufferEnabled) {
		if (_bufferEnabled == bufferEnabled) return;
		//当不提供缓存，则需要将池中资源清空
		if (false == bufferEnabled)
			setFree(0);
		// The flag is assigned only after setFree(0), because setFree returns early once buffering
		// reads as off, and the idle objects would then stay in the list.
		this._bufferEnabled = bufferEnabled;
	}

	/**
	 * 提取资源。
	 * @return 资源。
	 * @throws PoolException 池异常。
	 */
	public Poolable allocate() throws PoolException {
		if (isClosed()) 
			throw new IllegalPoolStateException(getName() + " has been closed");
		
		Poolable r = null;
		long t = System.currentTimeMillis();
		try {
			synchronized(_lock) {
				r = getFreePoolable(true);
				// Only the first lookup may wait at the size limit. Replacements for discarded
				// unhealthy objects are fetched with waitable false, so they come from the list or
				// are created, or the call throws.
				while(false == r.isHealth()){
					getLog().info(new StringBuffer(String.valueOf(getName())).append(" abandoned a object:").append(r.getId()).toString(), r.getUnhealthCause());
					firePoolableRemoved(r, PoolListener.REMOVED_FOR_UNUSABLE);
					r.physicalClose();
					r = getFreePoolable(false);
				}
				// preAllocate resets the object's state before it is lent. Registering the pool as
				// its listener is what routes the borrower's logicalClose back into restored.
				r.preAllocate();
				r.addListener(this);
				_allocated++;
			}
		} catch (PoolException e) {
			// Every PoolException on the way, such as the size-limit or missing-factory one, is
			// reported with the elapsed milliseconds and then rethrown. The success event below
			// fires outside the lock.
			firePoolableAllocationFailed(e, System.currentTimeMillis() - t);
			throw e;
		}
		firePoolableAllocated(r, System.currentTimeMillis() - t);
		getLog().debug(new StringBuffer(String.valueOf(getName())).append(" allocated ").append(r.getId()).toString());
		return r;
	}

	/**
	 * 获得当前已经分配出去的资源数量。
	 * @return 被占用的资源数量。
	 */
	public int getAllocated() {
		return this._allocated;
	}

	/**
	 * 获得当前时间内池中可以使用的空闲资源数量。
	 * @return 空闲资源数量。
	 */
	public int getFree() {
		return _pool.size();
	}

	/**
	 * 设置池中空闲资源的数量。<br>
	 * <ul>
	 * <li>参数值大于当前值时，则增加新的资源使之达到指定数量。</li>
	 * <li>参数值小于当前值时，则会关闭并删除部分资源，以使池中资源数量达到指定数量。</li>
	 * <li>参数值等于0时，则会关闭并删除池中的所有资源。</li>
	 * </ul>
	 * 
	 * @param count 期望的空闲资源数量。
	 */
	public void setFree(int count) {
		// Example: with 5 idle objects, setFree(2) gives c = -3 and closes three from the head,
		// while setFree(8) gives c = 3 and asks addFreePoolable for three more. Nothing happens
		// while the pool is closed or buffering is off.
		int c = count - getFree();
		if (c == 0 || !isBufferEnabled() || isClosed()) return;
		if (c > 0)
			addFreePoolable(c);
		else
			removePoolable(0 - c, PoolListener.REMOVED_BY_MANUAL);
	}
	
	/**
	 * 返回资源池最大容量。<br>
	 * 当返回值小于等于0时，表示无限制。
	 * @return 资源池最大容量。
	 */
	public int getMax() {
		return _max;
	}

	/**
	 * 设置资源池最大容量。<br>
	 * 提供大于0的值为资源池进行容量限制。
	 * @param max 资源池最大容量。大于0的值时，提供资源池容量限制；小于等于0的值时，表示不进行容量限制。
	 */
	public void setMax(int max) {
		_max = max;
	}
	
	/**
	 * 返回当前池资源的总数量。
	 * @return 空闲资源和被占用的资源数量之和。
	 */
	public int getTotal() {
		// Objects destroyed while on loan still count here until restored decrements _allocated.
		return getFree() + getAllocated();
	}

	/**
	 * 返回申请资源时的等待超时时间。
	 * @return 超时时间。
	 */
	public long getWaitTimeout() {
		// getFreePoolable passes this value to Object.wait as milliseconds. Zero or a negative
		// value means no waiting, so the limit exception is thrown at once.
		return _waitTimeout;
	}
	
	/**
	 * 设置申请资源时的等待超时时间。
	 * @param t 超时时间。
	 */
	public void setWaitTimeout(long t) {
		_waitTimeout = t;
	}

	/**
	 * 返回当前池资源是否处于关闭状态。
	 * @return true-为关闭状态；否则为未关闭状态。
	 */
	public boolean isClosed() {
		return _closed;
	}

	/**
	 * 设置资源池的状态为关闭状态。
	 * @param closed 资源池的状态。true-将资源池设置为关闭状态；否则，将资源池设置为打开状态。
	 */
	public void setClosed(boolean closed) {
		 if (_closed == closed) return;
		 _closed = closed;
		 if (closed) {
			 // Twice the idle count is only an upper bound, since removePoolable stops once the
			 // list is empty: with 3 idle objects it closes exactly 3. Loaned objects are
			 // destroyed later, when restored sees the pool closed.
			 removePoolable(getFree() * 2, PoolListener.REMOVED_ON_EXIT);
			 getLog().info(getName() + " is closed.");
		 }else 
			 getLog().info(getName() + " is opened.");
	}
	
	/**
	 * 从池中删除资源并关闭它们。
	 * @param count 需要删除资源的数量。
	 * @return 实际被删除的资源数量。
	 */
	protected int removePoolable(int count, int mode) {
		// Takes objects from the head, closes each physically and reports it with the given
		// removal mode. The result is less than count when the list runs out first.
		if (count <= 0) return 0;
		Poolable r;
		int ret = 0;
		synchronized(_lock) {
			for (int i = 0; i < count && getFree() != 0; i++) {
				r = (Poolable)_pool.removeFirst();
				r.physicalClose();
				getLog().debug(new StringBuffer(String.valueOf(getName())).append(" closed and removed ").append(r.getId()).toString());
				firePoolableRemoved(r, mode);
				ret++;
			}
		}
		return ret;
	}
	
	/**
	 * 从池中取出空闲资源；池空时创建新资源，达到上限时可按等待超时时间等待一次。
	 */
	protected Poolable getFreePoolable(boolean waitable) throws ConstructionException, MissingFactoryException, ReachUpperLimitException {
		// The caller must hold _lock, because Object.wait throws IllegalMonitorStateException
		// otherwise; allocate provides it. An empty list makes removeFirst throw
		// NoSuchElementException, which leaves r null.
		Poolable r = null;
		try {
			r = (Poolable)_pool.removeFirst();
		}catch(NoSuchElementException e){}
		if (r == null) {
			try {
				r = createPoolable();
			}catch(ReachUpperLimitException e) {
				// With waiting allowed and a positive timeout, it waits once for a notify from
				// restored or addFreePoolable, or until the timeout. It then retries without
				// waiting, and a still-full pool throws a new limit exception. An interrupt resets
				// the thread's interrupt flag and rethrows the first exception.
				if (waitable && getWaitTimeout() > 0)
					try {
						_lock.wait(getWaitTimeout());
						r = getFreePoolable(false);
					}catch(InterruptedException ie){Thread.currentThread().interrupt(); throw e;}
				else throw e;
			}
		}
		return r;
	}

	/**
	 * 调用工厂接口创建一个Poolable对象。
	 * @return 返回Poolable对象。
	 * @throws PoolException 池异常。
	 */
	protected Poolable createPoolable() throws ConstructionException, MissingFactoryException, ReachUpperLimitException {
		Poolable r = null;
		if (getFactory() == null) throw new MissingFactoryException(getName());
		// The limit applies only with buffering on and a positive max. Example: max 10 with 2 idle
		// and 8 on loan gives total 10, so creation is refused; with max 0 or -1 there is no
		// limit.
		if (isBufferEnabled() && getMax() > 0 && getTotal() >= getMax()) 
			throw new ReachUpperLimitException(getName() + " has reached upper limit:" + getMax());
		long t = System.currentTimeMillis();
		try {
			r = getFactory().createPoolable();
		}catch(ConstructionException e){ 
			firePoolableCreationFailed(e, System.currentTimeMillis() - t);
			throw e;
		}
		firePoolableCreated(r, System.currentTimeMillis() - t);
		getLog().debug(new StringBuffer(String.valueOf(getName())).append(" created ").append(r.getId()).toString());
		return r;
	}

	/**
	 * 向池中添加可以被使用的空闲资源。
	 * @param count 向池中添加资源的数量。
	 * @return 池可用时返回请求添加的数量，否则返回0。
	 */
	protected int addFreePoolable(int count) {
		// New objects go to the head, so the next allocate hands out the newest first, and each
		// one notifies a single waiter. A creation failure stops the loop and is only logged, and
		// the objects added so far stay in the list.
		if (count <= 0 || isClosed() || !isBufferEnabled()) return 0;
		int c = 0;
		synchronized(_lock) {
			try {
				while(count > c) {
					_pool.addFirst( createPoolable() ); 
					c++;
					try{ _lock.notify(); } catch(Throwable t) {}
				}
			}catch(Throwable t) {
				getLog().error(getName(), t);
			}
		}
		return count;
	}
	
	/**
	 * 增加池事件监听器。<br>
	 * 池的监听器可以为空。<br>
	 * 池的监听器可以是重复的，即一个监听器被加入多次，则该监听器被调用多次。
	 * @param listener 池事件监听器。
	 */
	public void addListener(PoolListener listener) {
		if (listener == null) return;
		_listeners = (PoolListener[])ArrayUtil.addElement(_listeners, listener, PoolListener.class);
	}
	
	/**
	 * 从资源池监听器组中移除一个监听器。
	 * 只删除监听器组中第一个找到的该监听器，其他监听器不做影响。
	 * @param listener 监听器。
	 */
	public void removeListener(PoolListener listener) {
		if (listener == null || _listeners == null) return;
		for (int i = 0; i < _listeners.length; i++) {
			// Listeners are matched by identity, not by equals.
			if (listener == _listeners[i]) {
				_listeners = (PoolListener[])ArrayUtil.removeElement(_listeners, i, PoolListener.class);
				return;
			}
		}
	}
	
	/**
	 * A pool still open when finalized logs a warning and is closed, which destroys its idle
	 * objects.
	 */
	public void finalize() throws Throwable {
		 if (!isClosed()) {
			 getLog().warn(new StringBuffer(String.valueOf(getName())).append(" has not been closed evidently.").toString());
			 setClosed(true);
		 }
		 super.finalize();
	}
	
	protected void firePoolableCreationFailed(Throwable e, long spendingTimeInMillis) {
		// Each fire method reads _listeners into a local once and loops over that reference. A
		// null array means there are no listeners.
		PoolListener[] ls = _listeners;
		if (ls == null) return;
		for(int i = 0; i < ls.length; i++)
			ls[i].poolableCreationFailed(this, e, spendingTimeInMillis);
	}
	
	protected void firePoolableCreated(Poolable r, long spendingTimeInMillis) {
		PoolListener[] ls = _listeners;
		if (ls == null) return;
		for(int i = 0; i < ls.length; i++)
			ls[i].poolableCreated(this, r, spendingTimeInMillis);
	}
	
	protected void firePoolableAllocationFailed(Throwable e, long spendingTimeInMillis) {
		PoolListener[] ls = _listeners;
		if (ls == null) return;
		for(int i = 0; i < ls.length; i++)
			ls[i].poolableAllocationFailed(this, e, spendingTimeInMillis);
	}
	
	protected void firePoolableAllocated(Poolable r, long spendingTimeInMillis) {
		PoolListener[] ls = _listeners;
		if (ls == null) return;
		for(int i = 0; i < ls.length; i++)
			ls[i].poolableAllocated(this, r, spendingTimeInMillis);
	}
	
	protected void firePoolableRestored(Poolable r, boolean initiative) {
		PoolListener[] ls = _listeners;
		if (ls == null) return;
		for(int i = 0; i < ls.length; i++)
			ls[i].poolableRestored(this, r, initiative);
	}
	
	protected void firePoolableRemoved(Poolable r, int mode) {
		PoolListener[] ls = _listeners;
		if (ls == null) return;
		for(int i = 0; i < ls.length; i++)
			ls[i].poolableRemoved(this, r, mode);
	}
	
	/**
	 * 资源被归还时的回调：放回池中，或关闭并删除。
	 */
	public void restored(Poolable r, boolean initiative)
	{
		// Dropping the pool's listener first means a later logicalClose on this object no longer
		// reaches this pool.
		r.removeListener(this);
		synchronized(_lock)
		{
			boolean destoryed = false;
			// The object is destroyed when buffering is off, the pool is closed, or the borrower
			// reports it unusable (initiative false). Otherwise it is appended at the tail, behind
			// the objects taken from the head.
			if (!isBufferEnabled()) {
				r.physicalClose();
				firePoolableRemoved(r, PoolListener.REMOVED_FOR_DISABLECACHE);
				destoryed = true;
			}else if (isClosed()) {
				r.physicalClose();
				firePoolableRemoved(r, PoolListener.REMOVED_ON_EXIT);
				destoryed = true;
			}else if (initiative == false) {
				r.physicalClose();
				firePoolableRemoved(r, PoolListener.REMOVED_FOR_UNUSABLE);
				destoryed = true;
			}else this._pool.addLast(r);
			// The loan counter drops in every case, but only an object put back in the list wakes
			// a waiter in getFreePoolable.
			_allocated--;
			try{ if (!destoryed) _lock.notify(); } catch(Throwable t) {}
		}
		firePoolableRestored(r, initiative);
		getLog().debug(new StringBuffer(String.valueOf(getName())).append(" reclaimed ").append(r.getId()).toString());
	}
}
