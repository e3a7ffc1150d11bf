/*
 * Defines what a session offers to SessionManager and to callers: identity, client facts, a
 * liveness counter, a kick flag, exit type, timestamps and named attributes. The three constants
 * are the exit types SessionManager writes before it drops a session.
 */
package com.sylelix.mast.session;

import com.sylelix.mast.security.IdentityLocator;
import com.sylelix.mast.security.RoleLocator;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * 用来保存一个客户的SESSION信息
 */
public interface Session extends Serializable {
	public void setSessionid(String id);
	public String getSessionid();
	public void setUserid(String id);
	public String getUserid();
	public Client getClient();
	public void setClient(Client c);
	public IdentityLocator getIdentityLocator();
	public void setIdentityLocator(IdentityLocator l);
	public RoleLocator getRoleLocator();
	public void setRoleLocator(RoleLocator l);
	public String getLocation();
	public void setLocation(String location);
	/**
	 * SessionManager lowers this by one each pass and drops the session once it is 0 or below.
	 */
	public void setAliveCounter(int counter);
	public int getAliveCounter();
	public void setKicked(boolean kicked);
	public boolean isKicked();
	public String getNotice();
	public void setNotice(String notice);
	/**
	 * 设置退出方式
	 * @param type from {@link Session#LOGOUT Session.LOGOUT}
	 * {@link Session#OFFLINE Session.OFFLINE}
	 * {@link Session#KICKED Session.KICKED}
	 */
	public void setExitType(String type);
	public String getExitType();
	public String getCreateTime();
	public void setCreateTime(String createTime);
	public String getLastTouchTime();
	public void setLastTouchTime(String lastTouchTime);
	public void setAttribute(String name,Object value);
	public void removeAttribute(String name);
	public Object getAttribute(String name);
	/**
	 * Declared to throw Throwable, so callers must handle any failure.
	 */
	public void init(HttpServletRequest request) throws Throwable;
	/**
	 * SessionManager calls this after it removes the session and sets its exit type.
	 */
	public void destory();
	public static final String LOGOUT = "logout";
	public static final String OFFLINE = "offline";
	public static final String KICKED = "kicked";
}
