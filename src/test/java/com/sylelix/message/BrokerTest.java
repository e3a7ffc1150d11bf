/*
 * Runs a second JVM (Peer) whose broker answers each "ping" with a "pong", then checks from this
 * JVM that messages cross between the two members, that a self-addressed message stays here and
 * that deregistering stops delivery. Each run picks a random multicast group and port so separate
 * runs do not meet. The broker properties the tests change are saved before each test and put
 * back, or removed, after it.
 */
package com.sylelix.message;

import static org.junit.Assert.*;

import com.sylelix.lang.LocalSystem;
import com.sylelix.lang.RuntimeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The broker of this JVM and the broker of a child JVM (Peer) talk over JGroups, kept on 127.0.0.1
 * by the com.sylelix.sys.localhost and com.sylelix.broker.* properties.
 */
public class BrokerTest {

	/**
	 * The LocalSystem properties these tests change; setUp saves those that are set and tearDown
	 * restores or removes each one.
	 */
	static final String[] KEYS = { LocalSystem.LOCALHOST, LocalSystem.BROKER_MULTICASTIP,
		LocalSystem.BROKER_MULTICASTPORT, LocalSystem.BROKER_DISABLE };

	private Properties saved = new Properties();
	private Process peer;

	static void local(String group, String port) {
		LocalSystem.setProperty(LocalSystem.LOCALHOST, "127.0.0.1");
		LocalSystem.setProperty(LocalSystem.BROKER_MULTICASTIP, group);
		LocalSystem.setProperty(LocalSystem.BROKER_MULTICASTPORT, port);
	}

	/**
	 * Serves as both filter and consumer: accept lets through only its subject, and consume queues
	 * the message for next to poll.
	 */
	static class Queue implements Consumer, MessageFiler {
		final BlockingQueue got = new LinkedBlockingQueue();
		final String subject;

		Queue(String subject) {
			this.subject = subject;
		}

		public boolean accept(Message msg) {
			return subject.equals(msg.getSubject());
		}

		public void consume(Message msg) {
			got.add(msg);
		}

		/**
		 * Returns null when nothing arrives within ms milliseconds.
		 */
		Message next(long ms) throws InterruptedException {
			return (Message) got.poll(ms, TimeUnit.MILLISECONDS);
		}
	}

	static GenericMessage message(String from, String subject, String data) {
		GenericMessage msg = new GenericMessage();
		msg.setFrom(from);
		msg.setSubject(subject);
		msg.setData(data);
		return msg;
	}

	/** The other member: answers each "ping" with a "pong" carrying the data and "!". */
	public static class Peer {
		public static void main(String[] args) throws Exception {
			local(args[0], args[1]);
			final Broker broker = Broker.getDefault();
			Queue ping = new Queue("ping") {
				public void consume(Message msg) {
					broker.send(message("peer", "pong", msg.getData() + "!"));
				}
			};
			broker.register(ping, ping);
			// The parent reads stdout until this line, so it follows register, once the peer can
			// answer.
			System.out.println("READY");
			System.out.flush();
			// Runs until the test closes its input.
			while (System.in.read() >= 0)
				;
			Broker.unset();
			System.exit(0);
		}
	}

	@Before
	public void setUp() {
		for (int i = 0; i < KEYS.length; i++) {
			String v = LocalSystem.getProperty(KEYS[i]);
			if (v != null)
				saved.setProperty(KEYS[i], v);
		}
	}

	@After
	public void tearDown() throws Exception {
		if (peer != null) {
			// Closing the child's stdin gives it end of input, which ends its read loop; a child
			// still running after 10 seconds is killed.
			peer.getOutputStream().close();
			if (!peer.waitFor(10, TimeUnit.SECONDS))
				peer.destroyForcibly();
		}
		// A disabled broker is not unset here; disabledBrokerIsNull calls unset itself.
		if (!"true".equalsIgnoreCase(LocalSystem.getProperty(LocalSystem.BROKER_DISABLE)))
			Broker.unset();
		for (int i = 0; i < KEYS.length; i++) {
			if (saved.containsKey(KEYS[i]))
				LocalSystem.setProperty(KEYS[i], saved.getProperty(KEYS[i]));
			else
				LocalSystem.getProperties().remove(KEYS[i]);
		}
	}

	@Test
	public void messageReachesConsumerOfAnotherMember() throws Exception {
		Random r = new Random();
		// 239.255.x.y lies in the administratively scoped multicast range; 1 + nextInt(250) keeps
		// the last octet between 1 and 250, and the port falls between 40000 and 59999.
		String group = "239.255." + r.nextInt(250) + "." + (1 + r.nextInt(250));
		String port = String.valueOf(40000 + r.nextInt(20000));
		// The child runs with this JVM's java and class path; stderr is merged into stdout so one
		// reader drains both.
		peer = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"-cp", System.getProperty("java.class.path"), Peer.class.getName(), group, port).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(peer.getInputStream()));
		String line;
		while ((line = out.readLine()) != null && !line.equals("READY"))
			;
		// readLine gives null if the child ends before printing READY, which fails here.
		assertEquals("READY", line);

		// Set after the child is up and before the first getDefault call, which builds this JVM's
		// broker.
		local(group, port);
		Broker broker = Broker.getDefault();
		assertSame(broker, Broker.getDefault());
		Queue pong = new Queue("pong");
		Queue ping = new Queue("ping");
		broker.register(pong, pong);
		broker.register(ping, ping);

		broker.send(message("test", "ping", "x"));
		// Up to 30 seconds for the round trip: ping to the peer, pong back.
		Message got = pong.next(30000);
		assertNotNull("no answer from the other member", got);
		assertEquals("peer", got.getFrom());
		assertEquals("x!", got.getData());
		assertNotNull(got.getSendTime());
		assertNotNull(got.getRecvTime());
		assertNotNull(got.getReceiver());
		assertFalse(got.getReceiver().equals(got.getSender()));
		assertEquals("127.0.0.1", got.getFromAddress().getIp());
		assertFalse(got.getFromAddress().isLocal());
		// The sender's own consumer does not get what it sent to the others.
		assertNull(ping.next(500));

		// A message addressed to its sender stays on this member: no answer comes.
		GenericMessage self = message("me", "ping", "y");
		self.setTo("me");
		broker.send(self);
		assertSame(self, ping.next(5000));
		assertNull(pong.next(2000));

		// The daemon reads the memory state of the other member.
		RuntimeUtil.Memory mem = broker.getDaemon().state(got.getFromAddress());
		assertNotNull(mem);

		// A deregistered consumer gets nothing more.
		broker.deregister(pong);
		broker.send(message("test", "ping", "z"));
		assertNull(pong.next(3000));
	}

	@Test
	public void disabledBrokerIsNull() {
		LocalSystem.setProperty(LocalSystem.BROKER_DISABLE, "true");
		assertNull(Broker.getDefault());
		Broker.unset();
	}
}
