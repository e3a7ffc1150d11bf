package com.sylelix.message;

/**
 * 消息过滤器
 */
public interface MessageFiler {
	/**
	 * 判断一个消息是否满足过滤器的要求
	 * @param msg
	 * @return 满足要求则返回true
	 */
	public boolean accept(Message msg);
}
