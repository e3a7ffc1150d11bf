/*
 * Serializable bean for one creation attempt read from a trace record: the poolable id, the
 * success flag, the time spent, the record time and the exception text. Analyzer builds one for
 * each event with code 10 (failed) or 11 (succeeded) and takes creation time statistics from
 * timeSpending.
 */
package com.sylelix.pool.trace;

import java.io.Serializable;

public class Creation
	implements Serializable {
	
	private String poolableId;
	private boolean successful;
	private long timeSpending;
	private long recordTime;
	private String exceptionMessage;
	
	public String getExceptionMessage() {
		return exceptionMessage;
	}

	public void setExceptionMessage(String exceptionMessage) {
		this.exceptionMessage = exceptionMessage;
	}

	public String getPoolableId() {
		return poolableId;
	}

	public void setPoolableId(String poolableId) {
		this.poolableId = poolableId;
	}

	public long getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(long recordTime) {
		this.recordTime = recordTime;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public long getTimeSpending() {
		return timeSpending;
	}

	public void setTimeSpending(long timeSpending) {
		this.timeSpending = timeSpending;
	}
}
