/*
 * Process-wide message broker on a JGroups NotificationBus, held in a LocalReference that creates
 * it on first use through getDefault. The constructor registers the Daemon both as a consumer,
 * with the daemon's own filter, and as a provider. getBus creates the bus lazily, with a multicast
 * protocol stack built from system properties. Setting com.sylelix.broker.disable to true makes
 * getDefault return null and makes unset do nothing.
 */
package com.sylelix.message;

import com.sylelix.lang.EnhancedRuntimeException;
import com.sylelix.lang.LocalReference;
import com.sylelix.lang.LocalSystem;
import com.sylelix.lang.LogFactory;

import org.apache.commons.logging.Log;
import org.jgroups.Channel;
import org.jgroups.blocks.NotificationBus;

public class Broker extends MessageOffice {
	private static final LocalReference REF = new LocalReference() {
		protected Object createInstance() {
			return new Broker();
		}
	};

	private static Log LOG = LogFactory.getLog(Broker.class.getName());

	private NotificationBus _bus;

	private Daemon _daemon = new Daemon();

	/**
	 * 获取本地默认消息代理器
	 * @return
	 */
	public static Broker getDefault() {
		// The property is compared ignoring case, so TRUE also disables the broker.
		boolean disable = "true"
				.equalsIgnoreCase(LocalSystem.getProperty(
						"com.sylelix.broker.disable", ""));
		if (disable)
			return null;
		else
			return (Broker) REF.get();
	}

	public static void unset() {
		boolean disable = "true"
				.equalsIgnoreCase(LocalSystem.getProperty(
						"com.sylelix.broker.disable", ""));
		if (disable)
			return;
		// The current broker is stopped before the reference is dropped, so the next getDefault
		// builds a new one.
		getDefault().stop();
		REF.unset();
	}

	private Broker() {
		this.register(_daemon, _daemon.getMessageFiler());
		this.addProvider(_daemon);
	}

	protected Log getLog() {
		return LOG;
	}

	protected NotificationBus getBus() {
		// The multicast address and port properties have built-in defaults, and the bind address
		// comes from com.sylelix.sys.localhost.
		if (_bus == null) {
			// 构造服务
			String multicastip = LocalSystem.getProperty(
					"com.sylelix.broker.multicastip", "228.28.28.28");
			String port = LocalSystem.getProperty(
					"com.sylelix.broker.multicastport", "16800");
			String props = "UDP(mcast_addr="
					+ multicastip
					+ ";mcast_port="
					+ port
					+ ";bind_addr="
					+ LocalSystem.getProperty("com.sylelix.sys.localhost")
					+ ";ip_ttl=32;mcast_send_buf_size=150000;mcast_recv_buf_size=80000):"
					+ "PING(timeout=2000;num_initial_members=3):"
					+ "MERGE2(min_interval=5000;max_interval=10000):"
					+ "FD_SOCK:"
					+ "VERIFY_SUSPECT(timeout=1500):"
					+ "pbcast.NAKACK(gc_lag=50;retransmit_timeout=300,600,1200,2400,4800):"
					+ "UNICAST(timeout=5000):"
					+ "pbcast.STABLE(desired_avg_gossip=20000):"
					+ "FRAG(frag_size=8096;down_thread=false;up_thread=false):"
					+ "pbcast.GMS(join_timeout=5000;join_retry_timeout=2000;"
					+ "shun=false;print_local_addr=true)";
			try {
				NotificationBus bus = new NotificationBus("Broker", props);
				bus.start();
				// With Channel.LOCAL set to false, the channel does not deliver this node's own
				// broadcasts back to it.
				bus.getChannel().setOpt(Channel.LOCAL, new Boolean(false));
				_bus = bus;
			} catch (Throwable t) {
				// The protocol string is attached to the wrapped exception, and _bus stays null,
				// so the next call tries again.
				EnhancedRuntimeException e = new EnhancedRuntimeException(
						"Broker", t);
				e.context().add("props", props);
				throw e;
			}
		}
		return _bus;
	}

	/**
	 * 获取本地消息服务的一些公用功能
	 * @return
	 */
	public Daemon getDaemon() {
		return _daemon;
	}
}
