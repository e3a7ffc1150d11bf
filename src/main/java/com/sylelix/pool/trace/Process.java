/*
 * Serializable bean for one period in which a poolable is held, from a successful allocation (code
 * 21) to its restore (code 30) as tracked by Analyzer.
 */
package com.sylelix.pool.trace;

import java.io.Serializable;

public class Process
	implements Serializable {
	
	private String poolableId;
	private long startTime;
	/**
	 * Until a restore closes the period, Analyzer leaves this at Long.MAX_VALUE and duration at 0;
	 * the restore sets both and marks the period restored.
	 */
	private long endTime;
	private long duration;
	private boolean restored;
	private boolean initiative;
	
	public long getDuration() {
		return duration;
	}
	
	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	public long getEndTime() {
		return endTime;
	}
	
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	public boolean isInitiative() {
		return initiative;
	}
	
	public void setInitiative(boolean initiative) {
		this.initiative = initiative;
	}

	public String getPoolableId() {
		return poolableId;
	}

	public void setPoolableId(String poolableId) {
		this.poolableId = poolableId;
	}

	public boolean isRestored() {
		return restored;
	}

	public void setRestored(boolean restored) {
		this.restored = restored;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
