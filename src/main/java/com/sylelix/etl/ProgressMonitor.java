/*
 * Progress sink for extract, transform and load calls: current and total amounts plus an
 * appendable message log.
 */
package com.sylelix.etl;

import java.io.Serializable;

public interface ProgressMonitor extends Serializable
{
	public int getCurrentExponent();
	public void setCurrentExponent(int exponent);
	public int getTotalExponent();
	public void setTotalExponent(int exponent);
	
	public String getMessage();
	public void setMessage(String message);
	public void addMessage(String message);
}
