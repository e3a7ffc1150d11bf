/*
 * Predicate a storage can use to select messages.
 */
package com.sylelix.mail;

/**
 * 消息过滤器
 */
public interface MessageFilter
{
	public boolean accept(Object object);
}
