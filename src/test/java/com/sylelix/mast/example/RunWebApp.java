package com.sylelix.mast.example;

import com.sylelix.lang.LocalSystem;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.apache.log4j.BasicConfigurator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the example web application under Jetty on http://127.0.0.1:8080/ (the port is the first
 * argument, if given): src/main/webapp is copied to target/example-webapp once, so what the
 * application saves stays out of the sources. Needs the MariaDB of the README (orcus_web.xml's
 * data source). Ctrl-C stops Jetty, which stops the configurators.
 * <pre>
 * mvn -q test-compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java -Dexec.classpathScope=test -Dexec.mainClass=com.sylelix.mast.example.RunWebApp
 * </pre>
 */
public class RunWebApp {

	public static void main(String[] args) throws Exception {
		// commons-logging finds log4j; this sends it to the console
		BasicConfigurator.configure();
		// no cluster: the message broker would join a multicast group
		LocalSystem.setProperty("com.sylelix.broker.disable", "true");

		Path dir = new File("target/example-webapp").toPath();
		if (!Files.exists(dir))
			copy(new File("src/main/webapp").toPath(), dir);
		Server server = new Server(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080));
		WebAppContext context = new WebAppContext(dir.toString(), "/");
		context.setParentLoaderPriority(true);
		context.setThrowUnavailableOnStartupException(true);
		server.setHandler(context);
		server.setStopAtShutdown(true);
		server.start();
		System.out.println("Try http://127.0.0.1:" + server.getURI().getPort() + "/mast?lom_resper=hello&lom_meth=hello&name=World");
		server.join();
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> w = Files.walk(from)) {
			for (Path p : (Iterable<Path>) w::iterator) {
				Path t = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(t);
				else
					Files.copy(p, t);
			}
		}
	}
}
