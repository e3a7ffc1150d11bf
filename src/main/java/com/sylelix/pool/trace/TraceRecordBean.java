/*
 * Mutable implementation of TraceRecord: setters fill a record, and copyFrom or clone turn any
 * TraceRecord into a bean of this class, which TraceRecordsBean relies on when copying a whole
 * record set.
 */
package com.sylelix.pool.trace;

import com.sylelix.lang.Assert;

import java.io.Serializable;

public class TraceRecordBean implements TraceRecord {
	private long time;
	private int eventCode;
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
	 * Copies all twelve properties through the source's getters, after the null check on the
	 * source. Strings and the data object are copied by reference, so source and copy share the
	 * same data instance, and changes made inside it show in both.
	 */
	public void copyFrom(TraceRecord record) {
		Assert.notNull(record, "record");

		time = record.getTime();
		eventCode = record.getEventCode();
		poolableId = record.getPoolableId();
		exceptionMessage = record.getExceptionMessage();
		data = record.getData();
		bufferEnabled = record.isBufferEnabled();
		free = record.getFree();
		allocated = record.getAllocated();
		total = record.getTotal();
		max = record.getMax();
		waitTimeout = record.getWaitTimeout();
		closed = record.isClosed();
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

	public void setAllocated(int allocated) {
		this.allocated = allocated;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public void setData(Serializable data) {
		this.data = data;
	}

	public void setBufferEnabled(boolean bufferEnabled) {
		this.bufferEnabled = bufferEnabled;
	}

	public void setEventCode(int eventCode) {
		this.eventCode = eventCode;
	}

	public void setExceptionMessage(String exceptionMessage) {
		this.exceptionMessage = exceptionMessage;
	}

	public void setFree(int free) {
		this.free = free;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setPoolableId(String poolableId) {
		this.poolableId = poolableId;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setWaitTimeout(long waitTimeout) {
		this.waitTimeout = waitTimeout;
	}

	/**
	 * Builds a new bean through copyFrom rather than Object.clone, so it needs no Cloneable and
	 * declares no exception. As in copyFrom, the data object is shared, not duplicated.
	 */
	public Object clone() {
		TraceRecordBean record = new TraceRecordBean();
		record.copyFrom(this);

		return record;
	}
}
