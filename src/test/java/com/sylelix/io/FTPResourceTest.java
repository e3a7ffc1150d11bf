package com.sylelix.io;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FTPResourceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	FtpServer server;
	File home;
	String base;

	@Before
	public void start() throws Exception {
		home = tmp.newFolder("home");
		new File(home, "pub/sub").mkdirs();
		FileOutputStream out = new FileOutputStream(new File(home, "pub/a.txt"));
		out.write("ftp text".getBytes("UTF-8"));
		out.close();
		new FileOutputStream(new File(home, "pub/b.txt")).close();

		ServerSocket ss = new ServerSocket(0);
		int port = ss.getLocalPort();
		ss.close();
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(port);
		sf.addListener("default", lf.createListener());
		UserManager um = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("tester");
		user.setPassword("s:cret");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		um.save(user);
		sf.setUserManager(um);
		server = sf.createServer();
		server.start();
		base = "ftp://tester:s%3Acret@127.0.0.1:" + port + "/pub/";
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void listsReadsAndDeletesFiles() throws Exception {
		Resource pub = new FTPResource(base);
		Resource[] kids = pub.children();
		String[] names = new String[kids.length];
		for(int i = 0; i < kids.length; i++) names[i] = kids[i].name();
		Arrays.sort(names);
		assertArrayEquals(new String[] {"a.txt", "b.txt", "sub"}, names);

		Resource a = pub.createRelative("/a.txt");
		assertTrue(a.exists());
		InputStream in = a.createInputStream();
		assertEquals("ftp text", new String(in.readAllBytes(), "UTF-8"));
		in.close();
		assertEquals(base, a.parent().toDescription());

		pub.createRelative("b.txt").delete();
		assertFalse(new File(home, "pub/b.txt").exists());
	}

	@Test
	public void asksTheServerForDirectoriesAndSizes() throws Exception {
		Resource pub = new FTPResource(base);
		assertTrue(pub.createRelative("sub").isDirectory());
		assertFalse(pub.createRelative("a.txt").isDirectory());
		assertEquals(8, pub.createRelative("a.txt").length());
	}

	@Test
	public void listsAFolderUrlWithoutTrailingSlash() throws Exception {
		Resource[] kids = new FTPResource(base.substring(0, base.length() - 1)).children();
		assertEquals(3, kids.length);
		for(int i = 0; i < kids.length; i++) assertTrue(kids[i].toDescription(), kids[i].toDescription().startsWith(base));
	}

	@Test
	public void failsWithTheUrlWhenTheServerRefusesTheLogin() throws Exception {
		FTPResource bad = new FTPResource(base.replace("s%3Acret", "wrong"));
		try {
			bad.children();
			fail();
		} catch(EIOException e) {
			assertEquals(bad.url().toString(), e.getMessage());
		}
	}
}
