/*
 * Serializable set of trace records with the start and end time they cover.
 */
package com.sylelix.pool.trace;

import java.io.Serializable;

public interface TraceRecords extends Serializable {
	long getStartTime();

	long getEndTime();

	TraceRecord[] getTraceRecords();
}
