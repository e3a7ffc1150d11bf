package com.sylelix.pool.trace;

import java.io.Serializable;

/**
 * One time group of the allocation distribution: the allocations recorded in
 * [startTime, endTime).
 */
public class Span
	implements Serializable {

	private long startTime;
	private long endTime;
	private int amount;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}
}
