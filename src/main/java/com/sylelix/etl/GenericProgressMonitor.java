package com.sylelix.etl;

import com.sylelix.lang.TimeUtil;

/**
 * Keeps progress numbers and a growing, timestamped message log for one running ETL step.
 */
public class GenericProgressMonitor implements ProgressMonitor
{
	private int currentExponent;
	private int totalExponent;
	private String message;
	
	public void addMessage(String message)
	{
		// The first entry has no separator and later ones are joined with CRLF, so adding a then b
		// gives T1: a, a line break, then T2: b.
		if (this.message == null || this.message.length() == 0)
			this.message = new StringBuffer(String.valueOf(TimeUtil.dateTimeWithMs()))
				.append(": ")
				.append(message)
				.toString();
		else this.message = new StringBuffer(this.message)
			.append("\r\n")
			.append(TimeUtil.dateTimeWithMs())
			.append(": ")
			.append(message)
			.toString();
	}
	public int getCurrentExponent()
	{
		return currentExponent;
	}

	public String getMessage()
	{
		return message;
	}

	public int getTotalExponent()
	{
		return totalExponent;
	}

	public void setCurrentExponent(int exponent)
	{
		this.currentExponent = exponent;
	}

	public void setMessage(String message)
	{
		// Replaces the whole log, unlike addMessage.
		this.message = message;
	}

	public void setTotalExponent(int exponen)
	{
		this.totalExponent = exponen;
	}

}
