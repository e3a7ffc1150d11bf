/*
 * Read-only, serializable snapshot of one trace event plus the pool's counts, limit, buffer
 * setting, wait timeout and closed flag at that moment.
 */
package com.sylelix.pool.trace;

import java.io.Serializable;

public interface TraceRecord extends Serializable {
	/**
	 * The tens digit groups the event kind; creation and allocation codes end in 1 on success and
	 * 0 on failure.
	 */
	public static final int CREATION_FAILED = 10;
	public static final int CREATION_SUCC = 11;
	public static final int ALLOCATION_FAILED = 20;
	public static final int ALLOCATION_SUCC = 21;
	public static final int RESTORED = 30;
	public static final int REMOVED = 40;

	long getTime();

	int getEventCode();

	String getPoolableId();


	String getExceptionMessage();

	Serializable getData();

	boolean isBufferEnabled();

	int getFree();

	int getAllocated();

	int getTotal();

	int getMax();

	long getWaitTimeout();

	boolean isClosed();
}
