/*
 * Keeps an array of consumer and filter pairs and hands each received message to every consumer
 * whose filter accepts it. Subclasses call received and supply the identifier that is stamped on
 * the message as its receiver.
 */
package com.sylelix.message;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;

import java.util.Date;

public abstract class AbstractReceiver implements Receiver {
	protected Entry[] _entries;

	public void deregister(Consumer consumer) {
		if (_entries == null || consumer == null)
			return;
		int len = _entries.length;
		for (int i = 0; i < len; i++)
			if (_entries[i].consumer == consumer) {
				// Consumers are matched by identity, and only the first matching entry is removed.
				_entries = (Entry[]) ArrayUtil.removeElement(_entries, i,
						Entry.class);
				return;
			}
	}

	public void register(Consumer consumer, MessageFiler filter) {
		Assert.notNull(consumer, "consumer");
		Assert.notNull(filter, "filter");
		Entry entry = new Entry();
		entry.consumer = consumer;
		entry.filter = filter;
		if (_entries == null || _entries.length == 0) {
			_entries = (Entry[]) ArrayUtil.addElement(_entries, entry,
					Entry.class);
			return;
		}
		int len = _entries.length;
		// A consumer that is already present keeps its original filter, and registering it again
		// is ignored.
		for (int i = 0; i < len; i++)
			if (_entries[i].consumer == consumer)
				return;
		_entries = (Entry[]) ArrayUtil.addElement(_entries, entry, Entry.class);
	}

	protected void received(Message msg) {
		if (_entries == null || _entries.length == 0)
			return;
		// Receiver and receive time are set only when at least one entry exists, and before any
		// filter runs.
		msg.setReceiver(getIdentifier());
		msg.setRecvTime(new Date());
		int len = _entries.length;
		for (int i = 0; i < len; i++)
			if (_entries[i].filter.accept(msg))
				_entries[i].consumer.consume(msg);
	}

	protected abstract String getIdentifier();

	/**
	* @see java.lang.Object#finalize()
	*/
	public void finalize() throws Throwable {
		_entries = null;
		super.finalize();
	}

	protected class Entry {
		protected Consumer consumer;

		protected MessageFiler filter;
	}
}
