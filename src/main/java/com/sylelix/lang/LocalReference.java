package com.sylelix.lang;

/**
 * A lazily created instance held in this JVM for each copy of the framework's classes (so a web
 * application that ships its own copy gets its own instances). Subclasses say how the instance is
 * made in createInstance; set replaces it and unset drops it, so the next get creates a new one.
 */
public abstract class LocalReference {
	private Object _instance;

	private boolean _created;

	protected abstract Object createInstance();

	public synchronized Object get() {
		if (!_created) {
			_instance = createInstance();
			_created = true;
		}
		return _instance;
	}

	public synchronized void set(Object obj) {
		_instance = obj;
		_created = true;
	}

	public synchronized void unset() {
		_instance = null;
		_created = false;
	}
}
