/*
 * Turns pool trace records into statistics in a single pass inside the constructor. Creation
 * events (codes 10 and 11) and allocation events (20 and 21) become Creation and Allocation beans.
 * A successful allocation also opens a Process, which a restore (30) closes and a removal (40)
 * drops, while counts and peak pool counters go into a Summary. The constructor then derives
 * minimal, maximal and average times for processes, creations and allocations, and sorts
 * allocation record times into equal-width Spans. The getters only return what the constructor
 * built.
 */
package com.sylelix.pool.trace;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;

public class Analyzer {
	/**
	 * These Class objects are resolved on first use and passed to ArrayUtil as element types; they
	 * are static, so every instance shares them once set.
	 */
	static Class creationClass;
	static Class allocationClass;
	static Class processClass;
	/**
	 * Candidate span counts, tried in ascending order by the grouping step at the end of the
	 * constructor.
	 */
	private 
	static final int[] GROUPINGS = {12, 24, 48, 72};
	
	private Summary _summary;
	private Process[] _processes;
	private Creation[] _creations;
	private Allocation[] _allocations;
	private Span[] _spans;

	/**
	 * Creates a pool trace analyzer from trace records.
	 * 
	 * @param traceRecords  the trace records
	 */
	public Analyzer(TraceRecords traceRecords) {
		Assert.notNull(traceRecords, "records");
		_summary = new Summary();
		_summary.setStartTime(traceRecords.getStartTime());
		_summary.setEndTime(traceRecords.getEndTime());
		// The span width is later derived from this duration.
		_summary.setDuration(_summary.getEndTime() - _summary.getStartTime());
		// The arrays start empty rather than null, so the getters and the statistics loops work
		// even when no event of a kind occurs.
		_processes = new Process[0];
		_creations = new Creation[0];
		_allocations = new Allocation[0];
		_spans = new Span[0];
		TraceRecord[] traceRecordArray = traceRecords.getTraceRecords();
		// On a null record array the constructor returns here, so every minimum, maximum and
		// average keeps its default value and _spans stays empty.
		if (traceRecordArray == null) 
			return;
		for (int i=0; i<traceRecordArray.length; i++) {
			TraceRecord traceRecord = traceRecordArray[i];
			// The codes are the ones PoolTracer assigns; records with any other code only feed the
			// peak counters below.
			switch (traceRecord.getEventCode()) {
				case 10 :
					_summary.setCreateFailed(_summary.getCreateFailed() + 1);
					Creation creation0 = new Creation();
					creation0.setPoolableId(traceRecord.getPoolableId());
					creation0.setRecordTime(traceRecord.getTime());
					// Creation and allocation events must carry a Long time spent; any other data
					// type throws ClassCastException here.
					creation0.setTimeSpending(((Long)traceRecord.getData()).longValue());
					creation0.setSuccessful(false);
					creation0.setExceptionMessage(traceRecord.getExceptionMessage());
					Creation[] tmpCreationArray0 = _creations;
					// The first use resolves the Class and caches it in the static field, and
					// later records reuse it.
					Class cls0 = creationClass;
					if (cls0 == null) {
						try {
							cls0 = Class.forName("com.sylelix.pool.trace.Creation");
						} catch(ClassNotFoundException cNFE) {
							throw new NoClassDefFoundError(cNFE.getMessage());
						}
						creationClass = cls0;
					}
					_creations = (Creation[])ArrayUtil.addElement(tmpCreationArray0, creation0, cls0);
					break;
				case 11 :
					_summary.setCreated(_summary.getCreated() + 1);
					Creation creation1 = new Creation();
					creation1.setPoolableId(traceRecord.getPoolableId());
					creation1.setRecordTime(traceRecord.getTime());
					creation1.setTimeSpending(((Long)traceRecord.getData()).longValue());
					creation1.setSuccessful(true);
					creation1.setExceptionMessage(traceRecord.getExceptionMessage());
					Creation[] tmpCreationArray1 = _creations;
					Class cls1 = creationClass;
					if (cls1 == null) {
						try {
							cls1 = Class.forName("com.sylelix.pool.trace.Creation");
						} catch(ClassNotFoundException cNFE) {
							throw new NoClassDefFoundError(cNFE.getMessage());
						}
						creationClass = cls1;
					}
					_creations = (Creation[])ArrayUtil.addElement(tmpCreationArray1, creation1, cls1);
					break;
				case 20 :
					_summary.setAllocateFailed(_summary.getAllocateFailed() + 1);
					Allocation allocation0 = new Allocation();
					allocation0.setPoolableId(traceRecord.getPoolableId());
					allocation0.setRecordTime(traceRecord.getTime());
					allocation0.setTimeSpending(((Long)traceRecord.getData()).longValue());
					allocation0.setSuccessful(false);
					allocation0.setExceptionMessage(traceRecord.getExceptionMessage());
					Allocation[] tmpAllocationArray0 = _allocations;
					Class cls2 = allocationClass;
					if (cls2 == null) {
						try {
							cls2 = Class.forName("com.sylelix.pool.trace.Allocation");
						} catch(ClassNotFoundException cNFE) {
							throw new NoClassDefFoundError(cNFE.getMessage());
						}
						allocationClass = cls2;
					}
					_allocations = (Allocation[])ArrayUtil.addElement(tmpAllocationArray0, allocation0, cls2);
					break;
				case 21 :
					_summary.setAllocated(_summary.getAllocated() + 1);
					Allocation allocation1 = new Allocation();
					allocation1.setPoolableId(traceRecord.getPoolableId());
					allocation1.setRecordTime(traceRecord.getTime());
					allocation1.setTimeSpending(((Long)traceRecord.getData()).longValue());
					allocation1.setSuccessful(true);
					allocation1.setExceptionMessage(traceRecord.getExceptionMessage());
					Allocation[] tmpAllocationArray1 = _allocations;
					Class cls3 = allocationClass;
					if (cls3 == null) {
						try {
							cls3 = Class.forName("com.sylelix.pool.trace.Allocation");
						} catch(ClassNotFoundException cNFE) {
							throw new NoClassDefFoundError(cNFE.getMessage());
						}
						allocationClass = cls3;
					}
					_allocations = (Allocation[])ArrayUtil.addElement(tmpAllocationArray1, allocation1, cls3);
					// A successful allocation opens a held period; Long.MAX_VALUE as end time and
					// 0 as duration mark it as not yet restored.
					Process process0 = new Process();
					process0.setPoolableId(traceRecord.getPoolableId());
					process0.setStartTime(traceRecord.getTime());
					process0.setEndTime(Long.MAX_VALUE);
					process0.setDuration(0L);
					process0.setRestored(false);
					Process[] tmpProcessArray0 = _processes;
					Class cls4 = processClass;
					if (cls4 == null) {
						try {
							cls4 = Class.forName("com.sylelix.pool.trace.Process");
						} catch(ClassNotFoundException cNFE) {
							throw new NoClassDefFoundError(cNFE.getMessage());
						}
						processClass = cls4;
					}
					_processes = (Process[])ArrayUtil.addElement(tmpProcessArray0, process0, cls4);
					break;
				case 30 :
					// Scans backwards to close the latest unrestored process with the same
					// poolable id; setting j to -1 ends the loop after the first match. A restore
					// without a match changes no process but is still counted.
					for(int j=_processes.length-1; j>=0;j--)
						if(_processes[j].getPoolableId().equals(traceRecord.getPoolableId()) && !_processes[j].isRestored()) {
							_processes[j].setEndTime(traceRecord.getTime());
							_processes[j].setDuration(traceRecord.getTime() - _processes[j].getStartTime());
							_processes[j].setRestored(true);
							_processes[j].setInitiative(((Boolean)traceRecord.getData()).booleanValue());
							j=-1;
						}
					// Boolean.FALSE counts as passive; any other data, null included, counts as
					// initiative.
					if(Boolean.FALSE.equals(traceRecord.getData()))
						_summary.setPassivityRestored(_summary.getPassivityRestored() + 1);
					else
						_summary.setInitiativeRestored(_summary.getInitiativeRestored() + 1);
					break;
				case 40 :
					// Removal drops the latest unrestored process for the id from the array, so an
					// object removed while held adds no process time; processes that were already
					// restored stay.
					for(int j=_processes.length-1; j>=0;j--)
						if(_processes[j].getPoolableId().equals(traceRecord.getPoolableId()) && !_processes[j].isRestored()) {
							Process[] tmpProcessArray1 = _processes;
							int idx0 = j;
							Class cls5 = processClass;
							if (cls5 == null) {
								try {
									cls5 = Class.forName("com.sylelix.pool.trace.Process");
								} catch(ClassNotFoundException cNFE) {
									throw new NoClassDefFoundError(cNFE.getMessage());
								}
								processClass = cls5;
							}
							_processes = (Process[])ArrayUtil.removeElement(tmpProcessArray1, idx0, cls5);
							j=-1;
						}
					_summary.setRemoved(_summary.getRemoved() + 1);
					// Modes 0 to 3 go to their own counters; any other value, or data that is not
					// an Integer, is only counted in the removed total.
					if (traceRecord.getData() instanceof Integer)
						switch ( ((Integer)traceRecord.getData()).intValue() ) {
							case 0 :
								_summary.setRemovedByManual(_summary.getRemovedByManual() + 1);
								break;
							case 1 :
								_summary.setRemovedOnExit(_summary.getRemovedOnExit() + 1);
								break;
							case 2 :
								_summary.setRemovedForUnusable(_summary.getRemovedForUnusable() + 1);
								break;
							case 3 :
								_summary.setRemovedForDisableCache(_summary.getRemovedForDisableCache() + 1);
								break;
							default :
								break;
						}
					break;
				default :
					break;
			} //end of switch
			// Peaks are taken over every record, including records with unknown codes.
			if (traceRecord.getFree() > _summary.getMaximalFree()) 
				_summary.setMaximalFree(traceRecord.getFree());
			if (traceRecord.getAllocated() > _summary.getMaximalAllocated()) 
				_summary.setMaximalAllocated(traceRecord.getAllocated());
			if (traceRecord.getTotal() > _summary.getMaximalTotal()) 
				_summary.setMaximalTotal(traceRecord.getTotal());
			if (traceRecord.getMax() > _summary.getMaximalMax()) 
				_summary.setMaximalMax(traceRecord.getMax());
		} //end of for
			long totalProcessTime = 0;
			// Starting the minimum at Long.MAX_VALUE lets the first duration replace it; when
			// there are no processes it is reset to 0 below.
			_summary.setMinimalProcessTime(Long.MAX_VALUE);
			for(int i=0; i<_processes.length; i++) {
				// Unrestored processes still have duration 0, so they pull the minimum and the
				// average down. For durations 0, 30 and 60 the total is 90, the average 90 / 3 =
				// 30 (integer division), the minimum 0 and the maximum 60.
				totalProcessTime += _processes[i].getDuration();
				if(_processes[i].getDuration() > _summary.getMaximalProcessTime())
					_summary.setMaximalProcessTime(_processes[i].getDuration());
				if(_processes[i].getDuration() < _summary.getMinimalProcessTime())
					_summary.setMinimalProcessTime(_processes[i].getDuration());
			}
			if(_processes.length > 0)
				_summary.setAverageProcessTime(totalProcessTime / _processes.length);
			else
				_summary.setMinimalProcessTime(0);
			long totalCreateTime = 0;
			// The same minimum, maximum and average scheme as for processes, applied to the time
			// spent on both failed and successful creations.
			_summary.setMinimalCreateTime(Long.MAX_VALUE);
			for(int i=0; i<_creations.length; i++) {
				totalCreateTime += _creations[i].getTimeSpending();
				if(_creations[i].getTimeSpending() > _summary.getMaximalCreateTime())
					_summary.setMaximalCreateTime(_creations[i].getTimeSpending());
				if(_creations[i].getTimeSpending() < _summary.getMinimalCreateTime())
					_summary.setMinimalCreateTime(_creations[i].getTimeSpending());
			}
			if(_creations.length > 0)
				_summary.setAverageCreateTime(totalCreateTime / _creations.length);
			else
				_summary.setMinimalCreateTime(0);
			long totalAllocateTime = 0;
			// Failed allocations are included in these times, like failed creations above.
			_summary.setMinimalAllocateTime(Long.MAX_VALUE);
			for(int i=0; i<_allocations.length; i++) {
				totalAllocateTime += _allocations[i].getTimeSpending();
				if(_allocations[i].getTimeSpending() > _summary.getMaximalAllocateTime())
					_summary.setMaximalAllocateTime(_allocations[i].getTimeSpending());
				if(_allocations[i].getTimeSpending() < _summary.getMinimalAllocateTime())
					_summary.setMinimalAllocateTime(_allocations[i].getTimeSpending());
			}
			if(_allocations.length > 0)
				_summary.setAverageAllocateTime(totalAllocateTime / _allocations.length);
			else
				_summary.setMinimalAllocateTime(0);
			// the smallest grouping with at most 20 allocations per span, else the largest one
			int iSpanCount = GROUPINGS[GROUPINGS.length-1];
			// The test uses integer division. With 500 allocations, 500/12 = 41 is too many and
			// 500/24 = 20 fits, giving 24 spans. With 2000 allocations even 2000/72 = 27 exceeds
			// 20, so the default of 72 stays.
			for(int nth=0; nth<GROUPINGS.length; nth++) {
				if(_allocations.length / GROUPINGS[nth] <= 20) {
					iSpanCount = GROUPINGS[nth]; 
					break;
				}
			}
			_spans = new Span[iSpanCount];
			// The remainder of the integer division goes to the last span. For a duration of 1000
			// over 24 spans the width is 41; the first 23 spans cover 943 ms, and the last runs
			// from there to endTime + 1. A duration below the span count gives width 0, so only
			// the last span can count anything.
			long iSpanDuration = _summary.getDuration() / iSpanCount;
			long lStartTime = _summary.getStartTime();
			for(int i=0; i<iSpanCount; i++) {
				_spans[i] = new Span();
				_spans[i].setStartTime(lStartTime);
				// Spans are half-open, so the last one ends at endTime + 1 to include a record
				// stamped exactly at endTime.
				if(i == iSpanCount - 1)
					_spans[i].setEndTime(_summary.getEndTime() + 1);
				else
					_spans[i].setEndTime(lStartTime + iSpanDuration);
				// Each span starts where the previous one ended, so no allocation falls between
				// spans.
				lStartTime = _spans[i].getEndTime();
				// Every span scans all allocations, failed ones included, so the cost is spans
				// times allocations; record times outside [startTime, endTime] are never counted.
				for(int j=0; j<_allocations.length; j++)
					if(_allocations[j].getRecordTime() >= _spans[i].getStartTime() &&
					   _allocations[j].getRecordTime() < _spans[i].getEndTime()
					) _spans[i].setAmount(_spans[i].getAmount() + 1);
			}
	}

	/**
	 * Gets the summary information.
	 * 
	 * @return  the summary information
	 */
	public Summary getSummary() {
		return _summary;
	}

	/**
	 * Gets the process informationes.
	 * 
	 * @return  the process informationes
	 */
	public Process[] getProcesses() {
		// These getters return the field arrays themselves, so a caller that changes an element
		// changes what later calls return.
		return _processes;
	}

	/**
	 * Gets the creation informationes.
	 * 
	 * @return  the creation informationes
	 */
	public Creation[] getCreations() {
		return _creations;
	}

	/**
	 * Gets the allocation informationes.
	 * 
	 * @return  the allocation informationes
	 */
	public Allocation[] getAllocations() {
		return _allocations;
	}

	/**
	 * Gets the span informationes on allocation.
	 * 
	 * @return  the span informationes
	 */
	public Span[] getSpans() {
		return _spans;
	}
}
