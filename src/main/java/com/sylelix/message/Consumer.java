/*
 * Callback invoked with each received message that passes the consumer's registered filter.
 */
package com.sylelix.message;

/**
 * 消息消费者应该被注册到消息接收者中<br>
 * 在消息接收器收到符合本地过滤器的消息时调用消息消费者
 */
public interface Consumer {
	public void consume(Message msg);
}
