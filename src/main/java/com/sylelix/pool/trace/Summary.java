/*
 * Holds the aggregated figures of one trace period for an object pool and renders them as a
 * two-column text report. The figures are the start and end time and duration, counts of
 * creations, allocations, restorations and removals, peak pool sizes, and the minimum, maximum and
 * average times for creating, allocating and using objects. Every figure is set from outside
 * through the setters. The class computes nothing except the request totals, success rates and
 * restored total that toText derives at print time. Since every field is a primitive, clone gives
 * a full field-by-field copy.
 */
package com.sylelix.pool.trace;

import com.sylelix.lang.StringUtil;
import com.sylelix.lang.TimeUtil;

import java.io.Serializable;

public class Summary implements Serializable, Cloneable {
	private long startTime;

	private long endTime;

	/**
	 * Stored separately from startTime and endTime and never derived from them here, so a caller
	 * must keep the three consistent itself.
	 */
	private long duration;

	private int created;

	private int createFailed;

	private int allocated;

	private int allocateFailed;

	private int initiativeRestored;

	private int passivityRestored;

	private int removed;

	private int removedByManual;

	private int removedOnExit;

	private int removedForUnusable;

	private int removedForDisableCache;

	/**
	 * The maximal* counts hold peak values and the timing fields hold extremes and averages. All
	 * are plain stored values with no range checks, so a summary that was never filled in reports
	 * zeros.
	 */
	private int maximalFree;

	private int maximalAllocated;

	private int maximalTotal;

	private int maximalMax;

	private long minimalProcessTime;

	private long maximalProcessTime;

	/**
	 * Averages are doubles so fractional milliseconds survive, while the minimum and maximum
	 * beside them are whole longs.
	 */
	private double averageProcessTime;

	private long minimalCreateTime;

	private long maximalCreateTime;

	private double averageCreateTime;

	private long minimalAllocateTime;

	private long maximalAllocateTime;

	private double averageAllocateTime;

	/**
	 * Fills a 38-row table whose first column is a label and whose second is a value. Fully blank
	 * rows separate the groups: trace times, creation, allocation, restoration, removal, peak
	 * sizes, then creation, allocation and use times. Each value starts with a single space. Row
	 * indexes are fixed, so adding a line means growing the array and shifting every later index.
	 */
	public String toText() {
		String[][] table = new String[38][2];
		table[0][0] = "跟踪开始时间";
		// Both timestamps are formatted to millisecond precision with the same pattern, while the
		// duration goes through TimeUtil.spanToString instead.
		table[0][1] = new StringBuffer(" ").append(TimeUtil.format(getStartTime(), "yyyy-MM-dd HH:mm:ss.SSS")).toString();
		table[1][0] = "跟踪结束时间";
		table[1][1] = new StringBuffer(" ").append(TimeUtil.format(getEndTime(), "yyyy-MM-dd HH:mm:ss.SSS")).toString();
		table[2][0] = "跟踪持续时间";
		table[2][1] = new StringBuffer(" ").append(TimeUtil.spanToString(getDuration())).toString();
		table[3][0] = "";
		table[3][1] = "";
		table[4][0] = "创建对象请求数";
		// Requests are successes plus failures, and the rate is successes divided by requests,
		// times 100. A zero denominator yields 0 instead of the NaN that 0.0/0 would give.
		// Example: created 3 and createFailed 1 print 4 requests and 75.0%, because the double is
		// appended unrounded.
		table[4][1] = new StringBuffer(" ").append((getCreated() + getCreateFailed())).append("      成功率:").append(
				((((getCreated() + getCreateFailed()) == 0 ? (double) 0 : (double) getCreated() / (getCreated() + getCreateFailed())) * 100))).append("%").toString();
		table[5][0] = "成功次数";
		table[5][1] = new StringBuffer(" ").append(getCreated()).toString();
		table[6][0] = "失败次数";
		table[6][1] = new StringBuffer(" ").append(getCreateFailed()).toString();
		table[7][0] = "";
		table[7][1] = "";
		table[8][0] = "分配对象请求数";
		// Same rule as the creation rate: allocated 9 with allocateFailed 1 prints 10 requests and
		// 90.0%, and 0 requests print 0.0%.
		table[8][1] = new StringBuffer(" ").append((getAllocated() + getAllocateFailed())).append("      成功率:").append(
				((((getAllocated() + getAllocateFailed()) == 0 ? (double) 0 : (double) getAllocated() / (getAllocated() + getAllocateFailed())) * 100))).append("%").toString();
		table[9][0] = "成功次数";
		table[9][1] = new StringBuffer(" ").append(getAllocated()).toString();
		table[10][0] = "失败次数";
		table[10][1] = new StringBuffer(" ").append(getAllocateFailed()).toString();
		table[11][0] = "";
		table[11][1] = "";
		table[12][0] = "回收对象总数";
		// The restored total is summed here from the two restoration counts, unlike the removal
		// total below, which comes from its own field.
		table[12][1] = new StringBuffer(" ").append((getInitiativeRestored() + getPassivityRestored())).toString();
		table[13][0] = "主动回收数量";
		table[13][1] = new StringBuffer(" ").append(getInitiativeRestored()).toString();
		table[14][0] = "被动回收数量";
		table[14][1] = new StringBuffer(" ").append(getPassivityRestored()).toString();
		table[15][0] = "";
		table[15][1] = "";
		table[16][0] = "移除对象总数";
		// Printed as stored; nothing here checks that it equals the sum of the four reason counts
		// listed after it.
		table[16][1] = new StringBuffer(" ").append(getRemoved()).toString();
		table[17][0] = "手工移除的数量";
		table[17][1] = new StringBuffer(" ").append(getRemovedByManual()).toString();
		table[18][0] = "对象池关闭导致移除的数量";
		table[18][1] = new StringBuffer(" ").append(getRemovedOnExit()).toString();
		table[19][0] = "对象不可用导致移除的数量";
		table[19][1] = new StringBuffer(" ").append(getRemovedForUnusable()).toString();
		table[20][0] = "非缓冲模式导致移除的数量";
		table[20][1] = new StringBuffer(" ").append(getRemovedForDisableCache()).toString();
		table[21][0] = "";
		table[21][1] = "";
		table[22][0] = "空闲对象数  [MAX]";
		table[22][1] = new StringBuffer(" ").append(getMaximalFree()).toString();
		table[23][0] = "已分配对象数[MAX]";
		table[23][1] = new StringBuffer(" ").append(getMaximalAllocated()).toString();
		table[24][0] = "对象总数    [MAX]";
		table[24][1] = new StringBuffer(" ").append(getMaximalTotal()).toString();
		table[25][0] = "对象总数上限[MAX]";
		table[25][1] = new StringBuffer(" ").append(getMaximalMax()).toString();
		table[26][0] = "";
		table[26][1] = "";
		table[27][0] = "对象创建耗时[MIN]";
		// Every time value gets an ms suffix, but the class does no unit conversion, so callers
		// must set these fields in milliseconds for the text to be right. Averages use Java's
		// default double formatting, e.g. 2.5 ms.
		table[27][1] = new StringBuffer(" ").append(getMinimalCreateTime()).append(" ms").toString();
		table[28][0] = "对象创建耗时[MAX]";
		table[28][1] = new StringBuffer(" ").append(getMaximalCreateTime()).append(" ms").toString();
		table[29][0] = "对象创建耗时[AVG]";
		table[29][1] = new StringBuffer(" ").append(getAverageCreateTime()).append(" ms").toString();
		table[30][0] = "";
		table[30][1] = "";
		table[31][0] = "对象分配耗时[MIN]";
		table[31][1] = new StringBuffer(" ").append(getMinimalAllocateTime()).append(" ms").toString();
		table[32][0] = "对象分配耗时[MAX]";
		table[32][1] = new StringBuffer(" ").append(getMaximalAllocateTime()).append(" ms").toString();
		table[33][0] = "对象分配耗时[AVG]";
		table[33][1] = new StringBuffer(" ").append(getAverageAllocateTime()).append(" ms").toString();
		table[34][0] = "";
		table[34][1] = "";
		table[35][0] = "对象使用耗时[MIN]";
		table[35][1] = new StringBuffer(" ").append(getMinimalProcessTime()).append(" ms").toString();
		table[36][0] = "对象使用耗时[MAX]";
		table[36][1] = new StringBuffer(" ").append(getMaximalProcessTime()).append(" ms").toString();
		table[37][0] = "对象使用耗时[AVG]";
		table[37][1] = new StringBuffer(" ").append(getAverageProcessTime()).append(" ms").toString();

		// The whole table, blank separator rows included, is handed to StringUtil.toGrid with a
		// three-space string, and its result is the returned text.
		return StringUtil.toGrid(table, "   ");
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public int getAllocated() {
		return allocated;
	}

	public void setAllocated(int allocated) {
		this.allocated = allocated;
	}

	public int getAllocateFailed() {
		return allocateFailed;
	}

	public void setAllocateFailed(int allocateFailed) {
		this.allocateFailed = allocateFailed;
	}

	public int getCreated() {
		return created;
	}

	public void setCreated(int created) {
		this.created = created;
	}

	public int getCreateFailed() {
		return createFailed;
	}

	public void setCreateFailed(int createFailed) {
		this.createFailed = createFailed;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getInitiativeRestored() {
		return initiativeRestored;
	}

	public void setInitiativeRestored(int initiativeRestored) {
		this.initiativeRestored = initiativeRestored;
	}

	public int getMaximalAllocated() {
		return maximalAllocated;
	}

	public void setMaximalAllocated(int maximalAllocated) {
		this.maximalAllocated = maximalAllocated;
	}

	public int getMaximalFree() {
		return maximalFree;
	}

	public void setMaximalFree(int maximalFree) {
		this.maximalFree = maximalFree;
	}

	public int getMaximalMax() {
		return maximalMax;
	}

	public void setMaximalMax(int maximalMax) {
		this.maximalMax = maximalMax;
	}

	public int getMaximalTotal() {
		return maximalTotal;
	}

	public void setMaximalTotal(int maximalTotal) {
		this.maximalTotal = maximalTotal;
	}

	public int getPassivityRestored() {
		return passivityRestored;
	}

	public void setPassivityRestored(int passivityRestored) {
		this.passivityRestored = passivityRestored;
	}

	public int getRemoved() {
		return removed;
	}

	public void setRemoved(int removed) {
		this.removed = removed;
	}

	public int getRemovedByManual() {
		return removedByManual;
	}

	public void setRemovedByManual(int removedByManual) {
		this.removedByManual = removedByManual;
	}

	public int getRemovedForDisableCache() {
		return removedForDisableCache;
	}

	public void setRemovedForDisableCache(int removedForDisableCache) {
		this.removedForDisableCache = removedForDisableCache;
	}

	public int getRemovedForUnusable() {
		return removedForUnusable;
	}

	public void setRemovedForUnusable(int removedForUnusable) {
		this.removedForUnusable = removedForUnusable;
	}

	public int getRemovedOnExit() {
		return removedOnExit;
	}

	public void setRemovedOnExit(int removedOnExit) {
		this.removedOnExit = removedOnExit;
	}

	public double getAverageProcessTime() {
		return averageProcessTime;
	}

	public void setAverageProcessTime(double averageProcessTime) {
		this.averageProcessTime = averageProcessTime;
	}

	public long getMaximalProcessTime() {
		return maximalProcessTime;
	}

	public void setMaximalProcessTime(long maximalProcessTime) {
		this.maximalProcessTime = maximalProcessTime;
	}

	public long getMinimalProcessTime() {
		return minimalProcessTime;
	}

	public void setMinimalProcessTime(long minimalProcessTime) {
		this.minimalProcessTime = minimalProcessTime;
	}

	public double getAverageAllocateTime() {
		return averageAllocateTime;
	}

	public void setAverageAllocateTime(double averageAllocateTime) {
		this.averageAllocateTime = averageAllocateTime;
	}

	public double getAverageCreateTime() {
		return averageCreateTime;
	}

	public void setAverageCreateTime(double averageCreateTime) {
		this.averageCreateTime = averageCreateTime;
	}

	public long getMaximalAllocateTime() {
		return maximalAllocateTime;
	}

	public void setMaximalAllocateTime(long maximalAllocateTime) {
		this.maximalAllocateTime = maximalAllocateTime;
	}

	public long getMaximalCreateTime() {
		return maximalCreateTime;
	}

	public void setMaximalCreateTime(long maximalCreateTime) {
		this.maximalCreateTime = maximalCreateTime;
	}

	public long getMinimalAllocateTime() {
		return minimalAllocateTime;
	}

	public void setMinimalAllocateTime(long minimalAllocateTime) {
		this.minimalAllocateTime = minimalAllocateTime;
	}

	public long getMinimalCreateTime() {
		return minimalCreateTime;
	}

	public void setMinimalCreateTime(long minimalCreateTime) {
		this.minimalCreateTime = minimalCreateTime;
	}

	/**
	 * Object.clone copies every field, and since all fields are primitives the copy shares nothing
	 * with this summary. The declared exception cannot arise here because the class implements
	 * Cloneable.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
