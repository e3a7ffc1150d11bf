/*
 * Records each pool listener event as a TraceRecord that snapshots the pool's counters at that
 * moment, and appends it to an array exposed through TraceRecords for Analyzer. Each callback
 * picks an event code (10 and 11 for failed and done creation, 20 and 21 for allocation, 30 for
 * restored, 40 for removed) and a data value: a Long time spent, a Boolean initiative flag or an
 * Integer removal mode. The trace window runs from construction to whenever getEndTime is called.
 */
package com.sylelix.pool.trace;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.pool.Pool;
import com.sylelix.pool.PoolListener;
import com.sylelix.pool.Poolable;

import java.io.Serializable;

public class PoolTracer implements TraceRecords
, PoolListener
{
	/**
	 * Resolved on the first append and passed to ArrayUtil.addElement as the element type of the
	 * resulting array.
	 */
	static Class traceRecordClass;

	/**
	 * Stays null until the first event; getTraceRecords then returns null, which Analyzer treats
	 * as no records.
	 */
	private TraceRecord[] _records;
	private long _startTime = System.currentTimeMillis();

	public long getStartTime() {
		return _startTime;
	}

	public long getEndTime() {
		// Read anew on each call, so an Analyzer built later sees a longer duration.
		return System.currentTimeMillis();
	}

	public TraceRecord[] getTraceRecords() {
		try {
			if (_records == null) 
				return null;
			// An array clone is shallow, so callers get their own array but share the record
			// objects.
			return _records.clone();
		} catch(Throwable t) {
			throw rethrow(t);
		}
	}

	public void poolableCreationFailed(Pool source, Throwable t, long timeSpending) {
		TraceRecordImpl traceRecordImpl = new TraceRecordImpl(source, 10);
		// Only the throwable's text is kept; a null throwable leaves the message null.
		traceRecordImpl.setExceptionMessage(t == null ? null : t.toString());
		traceRecordImpl.setData(new Long(timeSpending));
		addTraceRecord(traceRecordImpl);
	}

	public void poolableCreated(Pool source, Poolable poolable, long timeSpending) {
		TraceRecordImpl traceRecordImpl = new TraceRecordImpl(source, 11);
		// Analyzer matches restore and removal events to open processes by this id.
		traceRecordImpl.setPoolableKey(poolable.getId());
		traceRecordImpl.setData(new Long(timeSpending));
		addTraceRecord(traceRecordImpl);
	}

	public void poolableAllocationFailed(Pool source, Throwable t, long timeSpending) {
		TraceRecordImpl traceRecordImpl = new TraceRecordImpl(source, 20);
		traceRecordImpl.setExceptionMessage(t == null ? null : t.toString());
		traceRecordImpl.setData(new Long(timeSpending));
		addTraceRecord(traceRecordImpl);
	}

	public void poolableAllocated(Pool source, Poolable poolable, long timeSpending) {
		TraceRecordImpl traceRecordImpl = new TraceRecordImpl(source, 21);
		traceRecordImpl.setPoolableKey(poolable.getId());
		traceRecordImpl.setData(new Long(timeSpending));
		addTraceRecord(traceRecordImpl);
	}

	public void poolableRestored(Pool source, Poolable poolable, boolean isInitiative) {
		TraceRecordImpl traceRecordImpl = new TraceRecordImpl(source, 30);
		traceRecordImpl.setPoolableKey(poolable.getId());
		traceRecordImpl.setData(new Boolean(isInitiative));
		addTraceRecord(traceRecordImpl);
	}

	public void poolableRemoved(Pool source, Poolable poolable, int mode) {
		TraceRecordImpl traceRecordImpl = new TraceRecordImpl(source, 40);
		traceRecordImpl.setPoolableKey(poolable.getId());
		traceRecordImpl.setData(new Integer(mode));
		addTraceRecord(traceRecordImpl);
	}

	/**
	 * Synchronized because the append reads _records and then replaces it; two unsynchronized
	 * callers could read the same array, and one record would be lost.
	 */
	private synchronized void addTraceRecord(TraceRecord traceRecord) {
		TraceRecord[] tmpTraceRecordArray = _records;
		Class cls = traceRecordClass;
		if(cls == null) {
			try {
				cls = Class.forName("com.sylelix.pool.trace.TraceRecord");
			}
			catch(ClassNotFoundException cNFE) {
				throw new NoClassDefFoundError(cNFE.getMessage());
			}
			traceRecordClass = cls;
		}
		_records = (TraceRecord[])ArrayUtil.addElement(tmpTraceRecordArray, traceRecord, cls);
	}

	protected class TraceRecordImpl
	 implements TraceRecord
	{
		private int eventCode;
		private long time = System.currentTimeMillis();
		private String poolableId;
		private String exceptionMessage;
		private Serializable data;
		private boolean bufferEnabled;
		private int free;
		private int allocated;
		private int total;
		private int max;
		private long waitTimeout;
		private boolean closed;

		/**
		 * Copies the counters at event time, so each record keeps the pool state it saw even as
		 * the pool changes later; Analyzer takes peaks of free, allocated, total and max from
		 * these.
		 */
		private TraceRecordImpl(Pool pool, int eventCode) {
			this.eventCode = eventCode;
			bufferEnabled = pool.isBufferEnabled();
			free = pool.getFree();
			allocated = pool.getAllocated();
			total = pool.getTotal();
			max = pool.getMax();
			waitTimeout = pool.getWaitTimeout();
			closed = pool.isClosed();
		}

		public long getTime() {
			return time;
		}

		public int getEventCode() {
			return eventCode;
		}

		public String getPoolableId() {
			return poolableId;
		}

		public String getExceptionMessage() {
			return exceptionMessage;
		}

		public Serializable getData() {
			return data;
		}

		public boolean isBufferEnabled() {
			return bufferEnabled;
		}

		public int getFree() {
			return free;
		}

		public int getAllocated() {
			return allocated;
		}

		public int getTotal() {
			return total;
		}

		public int getMax() {
			return max;
		}

		public long getWaitTimeout() {
			return waitTimeout;
		}

		public boolean isClosed() {
			return closed;
		}

		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

		private void setPoolableKey(String poolableId) {
			this.poolableId = poolableId;
		}

		private void setExceptionMessage(String exceptionMessage) {
			this.exceptionMessage = exceptionMessage;
		}

		private void setData(Serializable data) {
			this.data = data;
		}
	}

	// rethrows any throwable unchecked
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		// T is inferred as an unchecked type at the call site, so a checked throwable leaves
		// without a throws clause; the RuntimeException return type lets callers write throw
		// rethrow(t).
		throw (T) t;
	}
}
