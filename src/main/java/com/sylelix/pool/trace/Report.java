package com.sylelix.pool.trace;

/**
 * Builds a report from trace records. Any failure surfaces as ReportException.
 */
public interface Report {

	/**
	 * Make the report on trace records.
	 * 
	 * @param traceRecords  the trace records
	 * @exception ReportException if the report cannot be made successfully
	 */
	public abstract void make(TraceRecords traceRecords)
	 throws ReportException
	;
}
