/*
 * Runs the javamail-backed mail layer end to end against one GreenMail server shared by the whole
 * class. SyncMailSender and AsyncMailSender send MimeMail objects through a TransportPool, and
 * MimeMailStorage reads them back through a StorePool over IMAP or POP3. Each test starts with
 * empty mailboxes and a fresh transport pool; store pools from storePool() are collected so
 * tearDown can close every one. Received messages are turned back into MimeMail objects by
 * MimeMessageParser with a MimeMailHandler, which saves attachments under a given folder. Listener
 * events are recorded as strings so that their exact order can be compared.
 */
package com.sylelix.mail.javamail;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.search.SubjectTerm;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sylelix.io.FileResource;
import com.sylelix.mail.Mail;
import com.sylelix.mail.MailException;
import com.sylelix.mail.MailSender;
import com.sylelix.mail.MailSenderListener;
import com.sylelix.mail.MailStorage;
import com.sylelix.mail.MessageFolder;
import com.sylelix.mail.MessageSet;

/**
 * Sends, stores and parses mail through the pools against GreenMail. The pool factories take a
 * host but no port, so GreenMail listens on the standard ports of a loopback address of its own.
 */
public class MailTest {
	private static final String HOST = "127.0.0.7";
	private static GreenMail greenMail;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private TransportPool transportPool;
	/**
	 * Every pool handed out by storePool is kept here so tearDown can close it.
	 */
	private List<StorePool> storePools = new ArrayList<StorePool>();

	@BeforeClass
	public static void startServer() {
		greenMail = new GreenMail(new ServerSetup[] {new ServerSetup(25, HOST, "smtp"),
				new ServerSetup(110, HOST, "pop3"), new ServerSetup(143, HOST, "imap")});
		greenMail.start();
		// The store pools log in with this user and password, while the transport factory only
		// gets a username.
		greenMail.setUser("bob@example.com", "bob", "secret");
	}

	@AfterClass
	public static void stopServer() {
		greenMail.stop();
	}

	@Before
	public void setUp() throws Exception {
		// Mail left from an earlier test would otherwise change the message counts and indexes
		// checked below.
		greenMail.purgeEmailFromAllMailboxes();
		PoolableTransportFactory tf = new PoolableTransportFactory();
		tf.setHost(HOST);
		tf.setProtocol("smtp");
		tf.setUsername("alice");
		transportPool = new TransportPool(tf, "smtp");
	}

	@After
	public void tearDown() {
		// Pools are set closed here even when a test fails before closing its own sender or
		// storage.
		transportPool.setClosed(true);
		for (StorePool p : storePools)
			p.setClosed(true);
	}

	private StorePool storePool(String protocol) {
		PoolableStoreFactory sf = new PoolableStoreFactory();
		sf.setHost(HOST);
		sf.setProtocol(protocol);
		sf.setAuthenticate(true);
		sf.setUsername("bob");
		sf.setPassword("secret");
		StorePool p = new StorePool(sf, protocol);
		storePools.add(p);
		return p;
	}

	private MimeMail mail(String subject, String body) throws Exception {
		MimeMail m = new MimeMail();
		m.setCharset("UTF-8");
		m.setFrom("Alice <alice@example.com>");
		m.setTo("bob@example.com");
		m.setSubject(subject);
		m.setBody(body);
		return m;
	}

	private File file(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** Records the events in order. */
	private static class Recorder implements MailSenderListener {
		final List<String> events = new ArrayList<String>();
		/**
		 * Counted down in end, so a test can wait for a run on another thread to finish.
		 */
		final CountDownLatch ended = new CountDownLatch(1);

		/**
		 * Each callback is synchronized because the asynchronous sender calls them from its worker
		 * thread while the test reads events.
		 */
		public synchronized void start(MailSender source, int count) {
			events.add("start " + count);
		}

		public synchronized void end(MailSender source) {
			events.add("end");
			ended.countDown();
		}

		public synchronized void prepared(MailSender source, Mail mail, int index) {
			events.add("prepared " + index);
		}

		public synchronized void sended(MailSender source, Mail mail, int index) {
			events.add("sended " + index);
		}

		public synchronized void failed(MailSender source, Mail mail, Throwable t, int index) {
			events.add("failed " + index);
		}
	}

	@Test
	public void syncSenderSendsMailWithAttachments() throws Exception {
		MimeMail m = mail("Report 报告", "<b>numbers</b>");
		m.addAttachment("data.txt", new FileResource(file("a.txt", "one two three")));
		m.addAttachment("数据.csv", new FileResource(file("b.csv", "x,y")));

		SyncMailSender sender = new SyncMailSender(transportPool);
		Recorder rec = new Recorder();
		sender.addListener(rec);
		sender.addListener(new MailSenderTracer());
		sender.send(m);

		// A single mail reports index -1 to prepared and sended; batch sends report the mail's
		// position in the array.
		assertEquals("[start 1, prepared -1, sended -1, end]", rec.events.toString());
		// the tracer closes the sender when the run ends
		assertTrue(sender.isClosed());
		try {
			// The sender was closed by the tracer, so a second send must throw MailException.
			sender.send(m);
			fail();
		} catch (MailException e) {
		}

		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		MimeMessage[] got = greenMail.getReceivedMessages();
		assertEquals("Report 报告", got[0].getSubject());

		// parse it back into a Mail with its attachments saved to a folder
		MimeMail back = new MimeMail();
		File dir = tmp.newFolder("att");
		new MimeMessageParser().parse(got[0], new MimeMailHandler(back, new FileResource(dir)));
		assertEquals("Report 报告", back.getSubject());
		assertEquals("<b>numbers</b>", back.getBody());
		assertTrue(back.getFrom().contains("alice@example.com"));
		assertEquals("bob@example.com", back.getTo());
		// Attachments come back in sending order with their non-ASCII names intact, and their
		// contents are written to files of those names in dir.
		assertEquals(2, back.getAttachments().length);
		assertEquals("data.txt", back.getAttachments()[0].getName());
		assertEquals("数据.csv", back.getAttachments()[1].getName());
		assertEquals("x,y", new String(Files.readAllBytes(new File(dir, "数据.csv").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void syncSenderBatchReportsFailures() throws Exception {
		MimeMail bad = mail("bad", "b");
		// An address the transport cannot parse makes only this mail fail, not the whole batch.
		bad.setTo("no at sign <<>>");
		SyncMailSender sender = new SyncMailSender(transportPool);
		Recorder rec = new Recorder();
		sender.addListener(rec);
		try {
			// With continueWithException true, the batch goes past the failure at index 1, so
			// mails 0 and 2 are sent and the message reports 2 of 3.
			sender.send(new Mail[] {mail("one", "1"), bad, mail("three", "3")}, true);
			fail();
		} catch (MailException e) {
			assertTrue(e.getMessage().startsWith("Send only 2 of 3 mails"));
		}
		assertEquals("[start 3, prepared 0, sended 0, failed 1, prepared 2, sended 2, end]", rec.events.toString());
		assertTrue(greenMail.waitForIncomingEmail(5000, 2));
		sender.close();
	}

	@Test
	public void asyncSenderSendsOnItsOwnThread() throws Exception {
		MimeMail bad = mail("bad", "b");
		// The attachment's file is never created, so preparing mail 1 fails.
		bad.addAttachment("gone.txt", new FileResource(new File(tmp.getRoot(), "gone.txt")));
		AsyncMailSender sender = new AsyncMailSender(transportPool);
		Recorder rec = new Recorder();
		sender.addListener(rec);
		sender.send(new Mail[] {mail("a1", "1"), bad, mail("a3", "3")}, false);
		// send returns before the worker thread is done, so the test waits up to 20 seconds for
		// end.
		assertTrue(rec.ended.await(20, TimeUnit.SECONDS));
		// without continueWithException the batch stops at the first failure
		assertEquals("[start 3, prepared 0, sended 0, failed 1, end]", rec.events.toString());
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		sender.close();
	}

	@Test
	public void imapStorageListsSearchesAndRemoves() throws Exception {
		SyncMailSender sender = new SyncMailSender(transportPool);
		MimeMail first = mail("first note", "hello");
		first.addAttachment("n.txt", new FileResource(file("n.txt", "attached")));
		sender.send(new Mail[] {first, mail("second note", "world")}, false);
		sender.close();
		assertTrue(greenMail.waitForIncomingEmail(5000, 2));

		MailStorage storage = new MimeMailStorage(storePool("imap"));
		MessageSet all = storage.getMessages(MailStorage.INBOX);
		assertEquals(2, all.size());
		MimeMail m = new MimeMail();
		File dir = tmp.newFolder("f");
		all.fetch(0, new MimeMailHandler(m, new FileResource(dir)));
		assertEquals("first note", m.getSubject());
		// Message numbers start at 1 while fetch indexes start at 0: index 0 is message number 1.
		assertEquals(1, m.getMessageNumber());
		assertEquals(1, m.getAttachments().length);
		assertEquals("attached", new String(Files.readAllBytes(new File(dir, "n.txt").toPath()), StandardCharsets.UTF_8));
		all.close();
		assertTrue(all.isClosed());
		try {
			// A closed MessageSet throws MailException on any further call.
			all.size();
			fail();
		} catch (MailException e) {
		}

		// SubjectTerm matches the text "second" inside the subject, so the filtered set holds one
		// message, the second mail, at index 0.
		MessageSet found = storage.getMessages(MailStorage.INBOX, new SearchTermFilter(new SubjectTerm("second")));
		assertEquals(1, found.size());
		MimeMail s = new MimeMail();
		found.fetch(0, new MimeMailHandler(s, new FileResource(tmp.newFolder("g"))));
		assertEquals("world", s.getBody());
		try {
			found.fetch(1, new MimeMailHandler(s, new FileResource(tmp.getRoot())));
			fail();
		} catch (MailException e) {
			// fetch checks the index against [0, size); with size 1, index 1 fails and the message
			// shows the range and the index.
			assertEquals("Index is not in [0,1):1", e.getMessage());
		}
		// Removing from the filtered set removes the message from the inbox too, as the next
		// listing has only one left.
		found.remove(0);
		assertEquals(0, found.size());
		found.close();

		MessageSet rest = storage.getMessages(MailStorage.INBOX);
		assertEquals(1, rest.size());
		rest.remove(0);
		assertEquals(0, rest.size());
		rest.close();

		assertTrue(storage.createFolder("Archive"));
		MessageFolder[] folders = storage.listFolders();
		List<String> names = new ArrayList<String>();
		for (MessageFolder f : folders)
			names.add(f.getFullName());
		assertTrue(names.toString(), names.contains("Archive"));
		assertTrue(storage.deleteFolder("Archive", true));
		try {
			// Deleting a folder that no longer exists throws instead of returning false.
			storage.deleteFolder("Archive", true);
			fail();
		} catch (MailException e) {
		}
		storage.close();
		assertTrue(storage.isClosed());
	}

	@Test
	public void pop3InboxAndOutlookHandler() throws Exception {
		SyncMailSender sender = new SyncMailSender(transportPool);
		sender.send(mail("kept as eml", "raw body"));
		sender.close();
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));

		MailStorage storage = new MimeMailStorage(storePool("pop3"));
		MessageSet set = storage.getMessages(MailStorage.INBOX);
		assertEquals(1, set.size());
		File eml = new File(tmp.getRoot(), "m.eml");
		// OutlookHandler writes the whole raw message to the file, which is then parsed again with
		// plain JavaMail.
		set.fetch(0, new OutlookHandler(new FileResource(eml)));
		set.close();
		storage.close();

		// the raw RFC 822 form, as Outlook Express reads .eml files
		InputStream in = new FileInputStream(eml);
		try {
			MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()), in);
			assertEquals("kept as eml", msg.getSubject());
			MimeMail back = new MimeMail();
			new MimeMessageParser().parse(msg, new MimeMailHandler(back, new FileResource(tmp.getRoot())));
			assertEquals("raw body", back.getBody());
		} finally {
			in.close();
		}
	}

	@Test
	public void registryLocatorsFindPoolsByName() throws Exception {
		// register makes each pool findable by name through a locator; the finally block
		// deregisters both so the names do not reach other tests.
		RegistryTransportPoolLocator.register(transportPool, "mt");
		RegistryStorePoolLocator.register(storePool("imap"), "ms");
		try {
			assertSame(transportPool, new RegistryTransportPoolLocator("mt").getTransportPool());
			SyncMailSender sender = new SyncMailSender(new RegistryTransportPoolLocator("mt"));
			sender.send(mail("via registry", "r"));
			sender.close();
			assertTrue(greenMail.waitForIncomingEmail(5000, 1));
			MailStorage storage = new MimeMailStorage(new RegistryStorePoolLocator("ms"));
			MessageSet set = storage.getMessages(MailStorage.INBOX);
			assertEquals(1, set.size());
			set.close();
			storage.close();
		} finally {
			RegistryTransportPoolLocator.deregister("mt");
			RegistryStorePoolLocator.deregister("ms");
		}
		try {
			// After deregister the name no longer resolves, and getStorePool throws.
			new RegistryStorePoolLocator("ms").getStorePool();
			fail();
		} catch (MailException e) {
		}
	}

	@Test
	public void transportFactoryConnectsWithoutUsername() throws Exception {
		PoolableTransportFactory tf = new PoolableTransportFactory();
		tf.setHost(HOST);
		tf.setProtocol("smtp");
		// With no username set, the factory still returns a transport that is already connected.
		PoolableTransport t = (PoolableTransport) tf.createPoolable();
		assertTrue(t.getTransport().isConnected());
		// physicalClose shuts the transport directly, as no pool owns this one.
		t.physicalClose();
	}

	@Test
	public void parserReadsBodyNestedInMixedMultipart() throws Exception {
		MimeBodyPart text = new MimeBodyPart();
		text.setText("plain body", "UTF-8");
		MimeMultipart alternative = new MimeMultipart("alternative");
		alternative.addBodyPart(text);
		MimeBodyPart body = new MimeBodyPart();
		body.setContent(alternative);
		// The text sits in an alternative multipart nested inside a mixed one, so the parser must
		// go down two levels to find the body.
		MimeMultipart mixed = new MimeMultipart();
		mixed.addBodyPart(body);
		MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
		msg.setContent(mixed);
		msg.saveChanges();
		MimeMail back = new MimeMail();
		new MimeMessageParser().parse(msg, new MimeMailHandler(back, new FileResource(tmp.getRoot())));
		assertEquals("plain body", back.getBody());
	}

	@Test
	public void decodeTextOnlyDecodesWholeEncodedWords() throws Exception {
		assertEquals("报告", MimeMessageParser.decodeText("=?UTF-8?B?5oql5ZGK?="));
		// An encoded word is decoded only when it is the whole input; with leading text the string
		// is returned unchanged, and null gives null.
		assertEquals("Re: =?UTF-8?B?5oql5ZGK?=", MimeMessageParser.decodeText("Re: =?UTF-8?B?5oql5ZGK?="));
		assertNull(MimeMessageParser.decodeText(null));
	}
}
