/*
 * Holds one user's session state in memory: ids, alive counter, kicked flag, exit type,
 * timestamps, client facts, locators and a name-to-object attribute map. init prepares a fresh
 * session: it sets the alive counter that SessionManager's thread lowers each pass, clears the
 * kick flag, stamps both times with the same value, and builds the Client from the request. The
 * attribute map and the session id are both created lazily on first use.
 */
package com.sylelix.mast.session;

import com.sylelix.lang.Assert;
import com.sylelix.lang.Cleaner;
import com.sylelix.lang.TimeUtil;
import com.sylelix.mast.security.IdentityLocator;
import com.sylelix.mast.security.RoleLocator;
import com.sylelix.utils.Sequencer;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * a generic session
 */
public class GenericSession implements Session {
	public IdentityLocator getIdentityLocator() {
		return identityLocator;
	}
	public void setIdentityLocator(IdentityLocator identityLocator) {
		this.identityLocator = identityLocator;
	}
	public RoleLocator getRoleLocator() {
		return roleLocator;
	}
	public void setRoleLocator(RoleLocator roleLocator) {
		this.roleLocator = roleLocator;
	}
	public String getNotice() {
		return notice;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
	public void setSessionid(String sessionid) {this.sessionid = sessionid;}
	public String getSessionid() {
		// The id is made from Sequencer.numberSequence on first read and then kept, so a session
		// put into SessionManager without a set id still has a stable key.
		if(sessionid == null) sessionid = new StringBuffer().append( Sequencer.numberSequence() ).toString();
		return sessionid;
	}
	public void setUserid(String userid) {this.userid = userid;}
	public String getUserid() {return userid;}
	public void setAliveCounter(int counter) {aliveCounter = counter;}
	public int getAliveCounter() {return aliveCounter;}
	public void setKicked(boolean kicked) {this.kicked = kicked;}
	public boolean isKicked() {return kicked;}
	public void setExitType(String type) {this.exitType = type;}
	public String getExitType() {return this.exitType;}
	public String getLocation() {return location;}
	public void setLocation(String location) {this.location = location;}
	public String getCreateTime() {return createTime;}
	public void setCreateTime(String createTime) {this.createTime = createTime;}
	public String getLastTouchTime() {return lastTouchTime;}
	public void setLastTouchTime(String lastTouchTime) {this.lastTouchTime = lastTouchTime;}
	public Client getClient() {return client;}
	public void setClient(Client client) {this.client = client;}
	public Object getAttribute(String name) {
		// Assert rejects a null name, and the attribute map is created on first use.
		Assert.notNull(name,"name");
		return getAttrs().get(name);
	}
	public void removeAttribute(String name) {
		Assert.notNull(name,"name");
		getAttrs().remove(name);
	}
	public void setAttribute(String name, Object value) {
		Assert.notNull(name,"name");
		// Setting null removes the entry, so getAttribute returns null both for a null value and
		// for a missing one.
		if(value == null) getAttrs().remove(name);
		else getAttrs().put(name, value);
	}
	public Map getAttrs() {
		if(attrs == null) attrs = new HashMap();
		return attrs;
	}
	/**
	 * Replaces the map as a whole; if it is set to null, getAttrs creates a new empty map on the
	 * next access.
	 */
	public void setAttrs(Map attrs) {
		this.attrs = attrs;
	}
	/**
	 * Hands the attribute map to Cleaner.clean as it is, so it may be null if no attribute was
	 * ever used.
	 */
	public void destory(){
		Cleaner.clean(attrs);
	}
	public void init(HttpServletRequest request){
		// With 5, SessionManager lowers the counter to 0 over five passes and removes the session
		// on the sixth, unless the counter is raised again.
		aliveCounter = 5;
		kicked = false;
		createTime = TimeUtil.dateTimeWithMs();
		lastTouchTime = createTime;
		// A null request leaves client unset.
		if(request!=null) client = Client.create( request );
  	}
	/* ----------------------- [fields] ---------------------- */
	private String sessionid;
	private String userid;
	private int aliveCounter;
	private boolean kicked;
	private String exitType;
	private String notice;
	private String location;
	private Client client;
	private String createTime;
	private String lastTouchTime;
	private RoleLocator roleLocator;
	private IdentityLocator identityLocator;
	/**
	 * Protected, so subclasses reach the map directly and bypass the lazy creation in getAttrs.
	 */
	protected Map attrs;
}
