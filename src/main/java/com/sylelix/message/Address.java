package com.sylelix.message;

import java.io.Serializable;

public interface Address extends Serializable, Cloneable {
	/**
	 * 获取主机通迅Ip
	 * @return
	 */
	public String getIp();

	/**
	 * 获取主机通迅端口
	 * @return
	 */
	public int getPort();

	/**
	 * 当前主机是不是本地主机
	 * @return
	 */
	public boolean isLocal();

	/**
	 * 设置当前主机是不是本地主机
	 * @param local
	 */
	public void setLocal(boolean local);

	/**
	 * 判断主机是不是集群的协调者
	 * @return
	 */
	public boolean isCoordinator();
}
