/*
 * Provides local maintenance commands carried as messages through the default Broker: garbage
 * collection, JVM exit and memory state. gc and exit build messages whose sender and recipient are
 * both the daemon's fixed id, then send them. The daemon's filter accepts only such messages, and
 * consume then acts on them. provide answers with a STATE message holding the current memory
 * figures, and state picks such a message out of those the broker holds for an address.
 */
package com.sylelix.message;

import com.sylelix.lang.RuntimeUtil;

import java.util.Date;
import java.util.UUID;

/**
 * 公用功能<br>
 * 1、查询状态<br>
 * 2、进行垃圾收集<br>
 * 3、退出某个JVM<br>
 * 特别注意所有来自本服务的消息都为直接接收处理
 */
public class Daemon implements Producer, Consumer, Provider {
	/**
	 * 服务的本机唯标<br>
	 * 本服务的一些命令都只能是自己发送给自己的
	 */
	private String _id = "Vr24EjrhWvZxGfzc6FHVkps96iZV7hsAPbED";

	private MessageFiler _filter;

	/**
	 * The token is random for each JVM, so an exit message is obeyed only by the process whose
	 * Daemon class created it.
	 */
	private static final String EXIT_TOKEN = UUID.randomUUID().toString();

	public static int STATE = 800000;

	public static int GC = 800001;

	public static int EXIST = 800002;

	Daemon() {
	}

	/**
	 * 执行JVM垃圾回收
	 */
	public void gc() {
		GenericMessage msg = createMessage();
		msg.setType(GC);
		this.produced(msg);
	}

	/**
	 * 终止JVM 
	 */
	public void exit() {
		GenericMessage msg = createMessage();
		msg.setType(EXIST);
		msg.setData(EXIT_TOKEN);
		this.produced(msg);
	}

	/**
	 * 获取目标JVM当前状态
	 * @param from 目标JVM的地址
	 * @return
	 */
	public RuntimeUtil.Memory state(Address from) {
		// Returns null when the broker has no messages for that address, or when none of them is a
		// STATE message that passes the filter.
		Message[] msgs = Broker.getDefault().getMessages(from);
		if (msgs == null)
			return null;
		int len = msgs.length;
		for (int i = 0; i < len; i++)
			if (this.getMessageFiler().accept(msgs[i])
					&& msgs[i].getType() == STATE)
				return (RuntimeUtil.Memory) msgs[i].getData();
		return null;
	}

	public void produced(Message msg) {
		Broker.getDefault().send(msg);
	}

	public void consume(Message msg) {
		// 执行垃圾收集
		if (msg.getType() == GC)
			System.gc();
		// 终止JVM运行
		else if (msg.getType() == EXIST && EXIT_TOKEN.equals(msg.getData()))
			System.exit(EXIST);
	}

	public Message provide() {
		GenericMessage msg = createMessage();
		msg.setType(STATE);
		msg.setData(RuntimeUtil.getMemory());
		return msg;
	}

	/**
	 * 获取服务的消息过滤器
	 * @return
	 */
	MessageFiler getMessageFiler() {
		if (_filter == null)
			_filter = new Filter();
		return _filter;
	}

	/**
	 * 创建一个发往本机的消息
	 * @return
	 */
	private GenericMessage createMessage() {
		GenericMessage msg = new GenericMessage();
		msg.setCreateTime(new Date());
		msg.setFrom(_id);
		msg.setTo(_id);
		return msg;
	}

	private class Filter implements MessageFiler {
		public boolean accept(Message msg) {
			if (_id.equals(msg.getFrom()) && _id.equals(msg.getTo()))
				return true;
			else
				return false;
		}
	}
}
