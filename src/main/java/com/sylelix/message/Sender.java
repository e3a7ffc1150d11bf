package com.sylelix.message;

/**
 * 消息发送者
 */
public interface Sender {
	/**
	 * 发送一个消息
	 * @param msg
	 */
	public void send(Message msg);
}
