/*
 * Produces ids from Sequencer's number sequence, ignoring the name, and keeps the latest one for
 * getLast.
 */
package com.sylelix.lang.endec;

import com.sylelix.utils.Sequencer;

public class RandomStringIDGenerator
	implements IDGenerator
{
	public String getLast()
	{
		return _last;
	}

	public String next(Name name)
	{
		_last = new StringBuffer()
			.append(Sequencer.numberSequence()).toString();

		return _last;
	}

	private String _last;
}
