package com.sylelix.message;

import java.io.Serializable;
import java.util.Date;

/**
 * 消息
 */
public interface Message extends Serializable {
	/**
	 * 获取消息的发送者
	 * @return
	 */
	public String getFrom();

	/**
	 * 获取消息的地址
	 * @return
	 */
	public Address getFromAddress();

	/**
	 * 设置消息地址
	 * @param address
	 */
	public void setFromAddress(Address address);

	/**
	 * 获取消息的发送者
	 * @return
	 */
	public String getSender();

	/**
	 * 设置消息的发送者
	 * @param sender
	 */
	public void setSender(String sender);

	/**
	 * 获取消息的创建时间
	 * @return
	 */
	public Date getCreateTime();

	/**
	 * 获取消息的发送时间
	 * @return
	 */
	public Date getSendTime();

	/**
	 * 设置消息的发送时间
	 * @param time
	 */
	public void setSendTime(Date time);

	/**
	 * 获取接收者标志
	 * @return
	 */
	public String getTo();

	/**
	 * 获取消息的接收时间
	 * @return
	 */
	public Date getRecvTime();

	/**
	 * 设置消息的接收时间
	 * @param recvTime
	 */
	public void setRecvTime(Date recvTime);

	/**
	 * 设置消息的接收者
	 * @param receiver
	 */
	public void setReceiver(String receiver);
	
	/**
	 * 获取消息的接收者
	 * @return
	 */
	public String getReceiver();

	/**
	 * 获取消息的优先级
	 * @return
	 */
	public int getPriority();

	/**
	 * 获取消息的类型
	 * @return
	 */
	public int getType();

	/**
	 * 获取消息的主题
	 * @return
	 */
	public String getSubject();

	/**
	 * 获取消息的内容
	 * @return
	 */
	public Serializable getData();
}
