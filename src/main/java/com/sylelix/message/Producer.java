package com.sylelix.message;

/**
 * 消息生产者：消息产生后交给它发送
 */
public interface Producer {
	/**
	 * 一个消息已经产生
	 * @param msg
	 */
	public void produced(Message msg);
}
