package com.sylelix.message;

/**
 * 消息提供者：在收集器收集时生成消息
 */
public interface Provider {
	/**
	 * 生成一个消息
	 * @return
	 */
	public Message provide();
}
