package com.sylelix.message;

/**
 * 消息接收者：把收到的消息交给注册的、过滤器接受该消息的消费者
 */
public interface Receiver {
	/**
	 * 注册一个消费者及其过滤器
	 * @param consumer
	 * @param filter
	 */
	public void register(Consumer consumer, MessageFiler filter);

	/**
	 * 注销一个消费者
	 * @param consumer
	 */
	public void deregister(Consumer consumer);
}
