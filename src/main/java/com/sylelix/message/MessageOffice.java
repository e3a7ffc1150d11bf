/*
 * Connects lazily to a JGroups NotificationBus supplied by the subclass and routes messages in
 * both directions. send stamps outgoing messages and broadcasts them, handleNotification passes
 * incoming ones to received, and getCache answers other members' queries with collect. The shared
 * state is _connected: connect sets it and stop clears it, both under the object lock. After stop,
 * the next register, send or getMessages connects again through getBus. addProvider and
 * removeProvider reassign the provider field under the lock, while collect reads it without
 * locking.
 */
package com.sylelix.message;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Date;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.jgroups.blocks.NotificationBus;
import org.jgroups.stack.IpAddress;

/**
 * 消息中心：通过 JGroups 的 NotificationBus 在集群成员之间收发消息。<br>
 * 子类提供总线；第一次注册、发送或查询时连接总线，此后收到的消息交给注册的消费者。<br>
 * 发给自己的消息（接收者与发送者相同）直接在本机处理，不经总线发出。<br>
 * 其他成员向本成员查询时，返回本成员的消息提供者此刻生成的消息。
 */
public abstract class MessageOffice extends AbstractReceiver implements Sender, Collector,
		NotificationBus.Consumer {
	/**
	 * 向其他成员查询消息时的等待时间（毫秒）和尝试次数
	 */
	private static final long CACHE_TIMEOUT = 5000;
	private static final int CACHE_TRIES = 2;

	/**
	 * Null until the first addProvider; collect treats null as having no providers.
	 */
	private Provider[] _providers;

	/**
	 * The bus this object consumes from. It is null before the first connect and after stop, and
	 * getIdentifier, handleNotification and toAddress read it without the lock.
	 */
	private NotificationBus _connected;

	protected abstract Log getLog();

	/**
	 * 返回已经启动的消息总线
	 */
	protected abstract NotificationBus getBus();

	/**
	 * 连接总线：把本对象设置为总线的消费者
	 */
	private synchronized NotificationBus connect() {
		// Only the first call after construction or after stop asks getBus and logs; later calls
		// return the same bus.
		if (_connected == null) {
			NotificationBus bus = getBus();
			bus.setConsumer(this);
			_connected = bus;
			getLog().info("Message office joined as " + bus.getLocalAddress());
		}
		return _connected;
	}

	/**
	 * 注册消费者，并连接总线以便接收消息
	 */
	public void register(Consumer consumer, MessageFiler filter) {
		super.register(consumer, filter);
		connect();
	}

	/**
	 * 发送消息：填写发送者、发送地址和发送时间后发往集群的其他成员；
	 * 发给自己的消息只交给本机的消费者。
	 */
	public void send(Message msg) {
		Assert.notNull(msg, "msg");
		NotificationBus bus = connect();
		msg.setSender(getIdentifier());
		msg.setFromAddress(toAddress(bus.getLocalAddress()));
		msg.setSendTime(new Date());
		// A null to always goes out on the bus. When to and from are both "a", for example, the
		// message goes straight to received with no network trip.
		if (msg.getTo() != null && msg.getTo().equals(msg.getFrom())) {
			received(msg);
		} else {
			bus.sendNotification(msg);
		}
	}

	/**
	 * 获取指定成员的消息提供者生成的消息
	 * @param from 成员的地址
	 * @return 消息，找不到该成员或者查询失败时返回null
	 */
	public Message[] getMessages(Address from) {
		Assert.notNull(from, "from");
		NotificationBus bus = connect();
		// A query for this member's own address is answered by collect, without using the bus.
		if (from.equals(toAddress(bus.getLocalAddress())))
			return collect();
		Vector members = bus.getMembership();
		for (int i = 0; i < members.size(); i++) {
			org.jgroups.Address member = (org.jgroups.Address) members.get(i);
			if (from.equals(toAddress(member))) {
				// When the remote member is also a MessageOffice, it answers through its getCache,
				// that is, with its own collect result.
				Serializable cache = bus.getCacheFromMember(member, CACHE_TIMEOUT, CACHE_TRIES);
				return (Message[]) cache;
			}
		}
		return null;
	}

	/**
	 * 离开集群，停止总线
	 */
	public synchronized void stop() {
		if (_connected != null) {
			_connected.stop();
			_connected = null;
		}
	}

	// Collector
	public synchronized void addProvider(Provider provider) {
		Assert.notNull(provider, "provider");
		_providers = (Provider[]) ArrayUtil.addElement(_providers, provider, Provider.class);
	}

	public synchronized void removeProvider(Provider provider) {
		if (_providers == null)
			return;
		for (int i = 0; i < _providers.length; i++)
			if (_providers[i] == provider) {
				_providers = (Provider[]) ArrayUtil.removeElement(_providers, i, Provider.class);
				return;
			}
	}

	/**
	 * 收集每个消息提供者此刻生成的消息；出错的提供者只记录日志
	 */
	public Message[] collect() {
		// The field is read once, so an add or remove during the loop does not change this pass.
		Provider[] ps = _providers;
		Message[] msgs = new Message[0];
		if (ps == null)
			return msgs;
		for (int i = 0; i < ps.length; i++) {
			try {
				Message msg = ps[i].provide();
				// Null results are dropped. A Throwable from one provider is logged, and the
				// remaining providers still run.
				if (msg != null)
					msgs = (Message[]) ArrayUtil.addElement(msgs, msg, Message.class);
			} catch (Throwable t) {
				getLog().warn("provider failed", t);
			}
		}
		return msgs;
	}

	/**
	 * 本成员在总线上的地址
	 */
	protected String getIdentifier() {
		NotificationBus bus = _connected;
		return bus == null ? null : String.valueOf(bus.getLocalAddress());
	}

	// NotificationBus.Consumer
	public void handleNotification(Serializable n) {
		// Any other notification object on the bus is ignored.
		if (!(n instanceof Message))
			return;
		Message msg = (Message) n;
		// The sender marked its address as local; here it is a remote one.
		NotificationBus bus = _connected;
		// Skipped before connect, or when the sender stamped no address.
		if (bus != null && msg.getFromAddress() != null)
			msg.getFromAddress().setLocal(msg.getFromAddress().equals(toAddress(bus.getLocalAddress())));
		received(msg);
	}

	public Serializable getCache() {
		return collect();
	}

	public void memberJoined(org.jgroups.Address member) {
		getLog().info("Member joined: " + member);
	}

	public void memberLeft(org.jgroups.Address member) {
		getLog().info("Member left: " + member);
	}

	/**
	 * 把总线地址转换成消息地址
	 */
	private Address toAddress(org.jgroups.Address member) {
		GenericAddress a = new GenericAddress();
		// An IpAddress member gives ip and port; any other address type keeps only its string
		// form, stored in ip.
		if (member instanceof IpAddress) {
			InetAddress ip = ((IpAddress) member).getIpAddress();
			a.setIp(ip == null ? null : ip.getHostAddress());
			a.setPort(((IpAddress) member).getPort());
		} else {
			a.setIp(String.valueOf(member));
		}
		NotificationBus bus = _connected;
		if (bus != null) {
			a.setLocal(member.equals(bus.getLocalAddress()));
			Vector members = bus.getMembership();
			// JGroups lists the coordinator first in the membership. With no bus connected, the
			// local and coordinator flags are left unset.
			a.setCoordinator(members.size() > 0 && member.equals(members.get(0)));
		}
		return a;
	}
}
