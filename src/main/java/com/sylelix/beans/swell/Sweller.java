/*
 * Collects handlers and wraps an object in a proxy that applies them.
 */
package com.sylelix.beans.swell;

public interface Sweller {

	public void addHandler(SwellHandler swell);
	public void removeHandler(SwellHandler swell);

	public Object swell(Object obj);
}
