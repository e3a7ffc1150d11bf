/*
 * Mutable value object for a host's ip, port, local flag and coordinator flag, with a
 * colon-separated text form. toString writes ip:port:local:coordinator, and valueOf parses the
 * same layout back, filling only as many fields as there are tokens. Equality and the hash code
 * use only ip and port, so the two flags do not tell addresses apart.
 */
package com.sylelix.message;

import com.sylelix.lang.Equal;
import com.sylelix.lang.StringUtil;
import com.sylelix.lang.converters.ConvertUtil;

public class GenericAddress implements Address {
	private boolean coordinator;

	private String ip;

	private boolean local;

	private int port;

	public boolean isCoordinator() {
		return coordinator;
	}

	/**
	 * 设置协调器主机标志
	 * @param coordinator
	 */
	public void setCoordinator(boolean coordinator) {
		this.coordinator = coordinator;
	}

	/**
	 * 获取主机通迅Ip
	 * @return
	 */
	public String getIp() {
		return ip;
	}

	/**
	 * 设置主机通迅Ip
	 * @param ip
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * 当前主机是不是本地主机
	 * @return
	 */
	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	/**
	 * 获取主机通迅端口
	 * @return
	 */
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean equals(Object obj) {
		// Any Address implementation with the same ip and port is equal to this one.
		if (obj == null || !(obj instanceof Address))
			return false;
		Address c = (Address) obj;
		if (!Equal.to(c.getIp(), this.getIp()))
			return false;
		if (c.getPort() != this.getPort())
			return false;
		return true;
	}

	public int hashCode() {
		String i = this.getIp();
		// For a null ip and port 80, the hash is 0 * 31 + 80 = 80.
		return (i == null ? 0 : i.hashCode()) * 31 + this.getPort();
	}

	/**
	* @see java.lang.Object#clone()
	*/
	public Object clone() {
		// All four fields are copied, including the flags that equals ignores.
		GenericAddress a = new GenericAddress();
		a.setIp(this.getIp());
		a.setPort(this.getPort());
		a.setLocal(this.isLocal());
		a.setCoordinator(this.isCoordinator());
		return a;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return this.getIp() + ":" + this.getPort() + ":" + this.isLocal() + ":"
				+ this.isCoordinator();
	}

	/**
	 * 用字符串生成一个Address对象
	 * @param str
	 * @return
	 */
	public static GenericAddress valueOf(String str) {
		// Null or empty text gives null rather than an empty address.
		if (str == null || str.length() == 0)
			return null;
		String[] toks = StringUtil.split(str, ":");
		GenericAddress a = new GenericAddress();
		int len = toks.length;
		if (len >= 1)
			a.setIp(toks[0].trim());
		if (len >= 2){
			// For example, host:8080 sets ip and port and leaves local and coordinator false; each
			// token is trimmed before it is converted.
			a.setPort(((Integer) ConvertUtil.convert(toks[1].trim(),
					int.class)).intValue());
		}
		if (len >= 3)
			a.setLocal(((Boolean) ConvertUtil.convert(toks[2].trim(),
					boolean.class)).booleanValue());
		if (len >= 4)
			a.setCoordinator(((Boolean) ConvertUtil.convert(toks[3].trim(),
					boolean.class)).booleanValue());
		return a;
	}
}
