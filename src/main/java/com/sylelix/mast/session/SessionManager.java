/*
 * Keeps every live session in an array and runs a background thread that, each interval, lowers
 * every session's alive counter and drops those already at 0 or below as offline. The array is
 * replaced rather than edited, under the manager's lock, so list and the thread's loop each work
 * on a copy. Every removal, through reset or removeSession, sets the exit type and then calls
 * destory. The shared instance comes from getDefault, and unset tears it down so the next call
 * builds a new one.
 */
package com.sylelix.mast.session;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.lang.Cleaner;
import com.sylelix.lang.LocalReference;
import com.sylelix.lang.LogFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * SessionManager 管理所有的用户会话信息
 * 通过 SessionManager.putSession(session) 将session 信息置入该对象
 * <p>
 * 每个间隔周期递减会话的存活计数,计数为0的会话作为离线会话删除
 * </p>
 */
public class SessionManager implements Runnable {
	/**
	 * Creates the shared manager lazily through REF, and creating it starts its thread.
	 */
	public static synchronized SessionManager getDefault() {
		return (SessionManager) REF.get();
	}
	private static final LocalReference REF = new LocalReference() {
		protected Object createInstance() {
			return new SessionManager();
		}
	};
	/**
	 * Stops the default manager's thread, as its finalize would, and drops it; the next getDefault
	 * creates a new one. The thread holds the manager, so finalize alone never runs.
	 */
	public static synchronized void unset() {
		try {
			getDefault().finalize();
		}
		catch(Throwable th) {
			LogFactory.getLog(SessionManager.class.getName()).warn("unset", th);
		}
		REF.unset();
	}

	protected SessionManager() {
		// The default interval is 60000 ms, one minute.
		this( 1000 * 60 );
	}
	protected SessionManager(long interval) {
		setInterval( interval );

		// Set before the thread starts, because run reads the array on its first pass.
		_sessions = new Session[0];
		_log = LogFactory.getLog(SessionManager.class.getName());

		_thread = new Thread(this,"Orcus Session Manager");

		_thread.start();
		_log.info("Orcus Session Manager is Created");
	}

	public void reset() {
		// Attributes are cleaned first; then the sessions are swapped for an empty array under the
		// lock, and each is marked as logout and destroyed outside it.
		Cleaner.clean(_attrs);
		Session[] ss;
		synchronized(this) {
			ss = _sessions;
			this._sessions = new Session[0];
		}
		_log.info("Orcus Session Manager is Reseted");
		int len = ss.length;
		for(int i=0;i<len;i++) {
			ss[i].setExitType(Session.LOGOUT);
			ss[i].destory();
		}
	}
	public long getInterval() {return _interval;}
	public void setInterval(long interval) {this._interval = interval;}
	public synchronized void putSession(Session session) {
		Assert.notNull(session,"session");
		// An entry with the same id is replaced in place; otherwise the array returned by
		// ArrayUtil.addElement takes the place of the old one.
		int i = indexOf(session.getSessionid());
		if(i<0) {
			_sessions = (Session[])ArrayUtil.addElement(
				_sessions, session, Session.class);
		}
		else
			_sessions[i] = session;
	}

	public void removeSession(String sessionid) {removeSession(sessionid,Session.LOGOUT);}

	public Session getSession(String sessionid) {
		int i = indexOf(sessionid);
		if(i<0) return null;
		return _sessions[i];
	}
	/**
	 * Returns a copy, so callers and the thread's loop can walk it while sessions are added or
	 * removed.
	 */
	public Session[] list() {
		int len = _sessions.length;
		Session[] ss = new Session[len];
		System.arraycopy(_sessions,0,ss,0,len);
		return ss;
	}

	public Object getAttribute(String name) {
		Assert.notNull(name,"name");
		return getAttrs().get(name);
	}
	public void removeAttribute(String name) {
		Assert.notNull(name,"name");
		getAttrs().remove(name);
	}
	public void setAttribute(String name, Object value) {
		Assert.notNull(name,"name");
		if(value == null) getAttrs().remove(name);
		else getAttrs().put(name, value);
	}
	protected Map getAttrs() {
		if(_attrs == null) _attrs = new HashMap();
		return _attrs;
	}
	protected synchronized void removeSession(String sessionid,String exitType) {
		int i = indexOf(sessionid);
		if(i<0) return;

		Session s = _sessions[i];
		_sessions = (Session[])ArrayUtil.removeElement(_sessions, i, Session.class);
		// A kicked session is recorded as KICKED whatever exit type the caller passed.
		s.setExitType(s.isKicked()?Session.KICKED:exitType);
		s.destory();
	}
	protected int indexOf(String sessionid) {
		// Linear search by id; a null id never matches.
		if(sessionid == null) return -1;
		int len = _sessions.length;
		for(int i=0;i<len;i++)
			if(sessionid.equals(_sessions[i].getSessionid())) return i;
		return -1;
	}

	public void run() {
		// The loop ends on interruption, either through the flag or through an
		// InterruptedException during sleep; any other error is logged and the loop goes on.
		while(!Thread.currentThread().isInterrupted()) {
			try {
			  	//删除离线用户信息
				Session[] ss = list();
				int len = ss.length;
				for(int i=0;i<len;i++) {
					// A counter of 0 or below removes the session as OFFLINE; otherwise one is
					// subtracted, e.g. 5 falls to 0 after five passes.
					if(ss[i].getAliveCounter() <= 0)
						removeSession(ss[i].getSessionid(),Session.OFFLINE);
					else
						ss[i].setAliveCounter( ss[i].getAliveCounter()-1 );
				}

				// An interval of 0 or less skips the sleep, so passes run back to back.
				if(getInterval()>0) Thread.sleep( getInterval() );
			}
			catch(InterruptedException ie) {return;}
			catch(Throwable th) {_log.warn(th.getLocalizedMessage(), th);}
		}
	}

	public void finalize() throws Throwable {
		// Sessions are destroyed before the thread is stopped, and setting _thread to null keeps a
		// second call from interrupting again.
		reset();
		if(_thread!=null) {
			if(!_thread.isInterrupted()) {
				try{
					_thread.interrupt();
				}
				catch(Throwable th) {
					_log.error("interrupt",th);
				}
			}
			_thread = null;
		}

		super.finalize();
	}

	private Session[] _sessions;
	private long _interval;
	private Log _log;
	protected Map _attrs;
	private Thread _thread;
}
