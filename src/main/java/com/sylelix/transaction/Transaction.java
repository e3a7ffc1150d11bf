package com.sylelix.transaction;

import com.sylelix.lang.EnhancedException;

/**
 * A unit of work of a persistence manager. Operations run outside begin/commit take effect one by
 * one; between begin and commit (or rollback) they take effect together or not at all.
 */
public interface Transaction {

	/**
	 * Starts a unit of work.
	 */
	public void begin() throws EnhancedException;

	/**
	 * Makes the work done since begin permanent and ends the unit of work.
	 */
	public void commit() throws EnhancedException;

	/**
	 * Undoes the work done since begin and ends the unit of work.
	 */
	public void rollback() throws EnhancedException;
}
