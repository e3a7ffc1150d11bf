/*
 * Mutable TraceRecords implementation; it is the concrete class TraceRecordsStorage encodes and
 * decodes as XML.
 */
package com.sylelix.pool.trace;

import com.sylelix.lang.Assert;

import java.io.Serializable;

public class TraceRecordsBean implements TraceRecords, Serializable {
	private long startTime;
	private long endTime;
	private TraceRecord[] traceRecords;

	/**
	 * Copies both times, then rebuilds the array with one new TraceRecordBean per element, so the
	 * result holds only beans whatever implementation the source used.
	 */
	public void copyFrom(TraceRecords records) {
		Assert.notNull(records, "records");
		startTime = records.getStartTime();
		endTime = records.getEndTime();

		TraceRecord[] src = records.getTraceRecords();
		// With no source array the method stops after copying the times, leaving this bean's own
		// array as it was.
		if (src == null) {
			return;
		}

		traceRecords = new TraceRecord[src.length];
		for (int i = 0; i < src.length; i++) {
			TraceRecordBean bean = new TraceRecordBean();
			bean.copyFrom(src[i]);
			traceRecords[i] = bean;
		}
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public TraceRecord[] getTraceRecords() {
		return traceRecords;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setTraceRecords(TraceRecord[] traceRecords) {
		this.traceRecords = traceRecords;
	}

	/**
	 * The clone gets a new array and new record beans, so replacing its elements leaves this bean
	 * untouched; each record's data object is still shared.
	 */
	public Object clone() {
		TraceRecordsBean bean = new TraceRecordsBean();
		bean.copyFrom(this);
		return bean;
	}
}
