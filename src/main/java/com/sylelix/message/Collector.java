package com.sylelix.message;

/**
 * 消息的收集器，一般和Provider一起使用<br>
 * 当Provider无法同步生成需要发送的消息时使用Collector收集这些消息，当然最终还需要Provider执行这些数据的产生
 */
public interface Collector {
	/**
	 * 添加一个消息提供者到收集器中
	 * @param provider
	 */
	public void addProvider(Provider provider);

	/**
	 * 删除指定的消息提供者
	 * @param provider
	 */
	public void removeProvider(Provider provider);

	/**
	 * 收集消息
	 * @return
	 */
	public Message[] collect();
}
