/*
 * Holds a stack of LocalizedMessages sources, reached through static methods, and answers a lookup
 * with the first non-null message found, searching from the most recently added source back. add
 * and clear change the stack, and an Actor taken from REF holds it.
 */
package com.sylelix.lang;

import java.util.Locale;

public class LocalizedMessageUtil {

	public static String getLocalizedMessage(String key, Locale locale) {
		return getActor().getLocalizedMessage(key, locale);
	}
	
	public static void add(LocalizedMessages localizedMessages) {
		getActor().add(localizedMessages);
	}

	public static void clear() {
		getActor().clear();
	}

	private static final LocalReference REF = new LocalReference() {
		protected Object createInstance() {
			return (new LocalizedMessageUtil()).new Actor();
		}
	};

	private static Actor getActor() {
		return (Actor) REF.get();
	}

	private class Actor {

		private Actor() {
			// Starts with an empty array rather than null, so lookups before any add just return
			// null.
			_cache = new LocalizedMessages[0];
		}

		// Later additions take precedence over earlier ones.
		private synchronized String getLocalizedMessage(String key, Locale locale) {
			// After clear the cache is null and every lookup returns null until the next add.
			if (_cache == null) {
				return null;
			}
			for (int i = _cache.length - 1; i >= 0; i--) {
				String msg = _cache[i].getLocalizedMessage(key, locale);
				if (msg != null) {
					return msg;
				}
			}
			return null;
		}

		/**
		 * Null sources are ignored; adding the same source twice keeps both copies. Each add
		 * replaces the array with a copy one element longer, so the array is not changed in place.
		 */
		private synchronized void add(LocalizedMessages localizedMessages) {
			if (localizedMessages == null)
				return;
			if (_cache == null) {
				_cache = new LocalizedMessages[0];
			}
			LocalizedMessages[] msgsArray = new LocalizedMessages[_cache.length + 1];
			System.arraycopy(_cache, 0, msgsArray, 0, _cache.length);
			msgsArray[_cache.length] = localizedMessages;
			_cache = msgsArray;
		}

		/**
		 * Drops all sources; a later add starts again from an empty array.
		 */
		private synchronized void clear() {
			_cache = null;
		}

		private LocalizedMessages[] _cache;

	}

}
