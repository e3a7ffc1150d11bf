/*
 * Each test launches a child JVM running Run with the operations as arguments, so MSService acts
 * through the sc program in stubs/bin rather than any system copy. The child's SC_TABLE points at
 * services.tsv in the test's own temporary folder, so state changed in one test does not reach
 * another. Run performs the operations strictly in order and prints a pipe-separated line for
 * every service it reads. run keeps only those lines, so the expected list must follow the order
 * of the load and list operations.
 */
package com.sylelix.utils;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * MSService runs `sc`; a child JVM runs it with the sc stand-in of stubs/bin first on its PATH and
 * a service table of its own.
 */
public class MSServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs the operations given as arguments and prints each service it reads, one a line. */
	public static class Run {
		/**
		 * Each argument is one operation of space-separated words: the verb, the service name and,
		 * for config, the start type; unknown verbs are ignored.
		 */
		public static void main(String[] args) throws Exception {
			for (int i = 0; i < args.length; i++) {
				String[] op = args[i].split(" ");
				if (op[0].equals("list")) {
					MSService[] all = MSService.list();
					for (int j = 0; j < all.length; j++)
						print(all[j]);
				} else if (op[0].equals("load"))
					print(MSService.load(op[1]));
				else if (op[0].equals("start"))
					MSService.start(op[1]);
				else if (op[0].equals("stop"))
					MSService.stop(op[1]);
				else if (op[0].equals("pause"))
					MSService.pause(op[1]);
				else if (op[0].equals("resume"))
					MSService.resume(op[1]);
				else if (op[0].equals("config"))
					MSService.configStartType(op[1], op[2]);
			}
		}

		/**
		 * The fields are printed in a fixed order: name, display name, state, type, start type,
		 * binary path, account, then the trimmed description, which prints as null when absent.
		 */
		static void print(MSService s) {
			System.out.println(s.getServiceName() + "|" + s.getDisplayName() + "|" + s.getState() + "|" + s.getType()
				+ "|" + s.getStartType() + "|" + s.getBinaryPathName() + "|" + s.getServiceStartName() + "|"
				+ (s.getDescription() == null ? null : s.getDescription().trim()));
		}
	}

	private List run(String[] ops) throws Exception {
		// When the build sets basedir, stubs/bin is found even if the working directory is
		// elsewhere.
		File bin = new File(System.getProperty("basedir", System.getProperty("user.dir")), "stubs/bin");
		// Fails at once with the folder in the message if sc is missing or not executable.
		assertTrue(bin + " has no sc", new File(bin, "sc").canExecute());
		List cmd = new ArrayList();
		// Same JVM and class path as the test, so the child can load Run and MSService.
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(Run.class.getName());
		for (int i = 0; i < ops.length; i++)
			cmd.add(ops[i]);
		ProcessBuilder pb = new ProcessBuilder(cmd);
		// Putting bin first on PATH makes the child find this sc before any other.
		pb.environment().put("PATH", bin.getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		pb.environment().put("SC_TABLE", new File(tmp.getRoot(), "services.tsv").getPath());
		Process p = pb.start();
		// Closing the child's stdin means it can never block waiting for input.
		p.getOutputStream().close();
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
		List lines = new ArrayList();
		String line;
		// Only lines with a pipe after the first character are kept, which drops any other output
		// the child prints.
		while ((line = in.readLine()) != null)
			if (line.indexOf('|') > 0)
				lines.add(line);
		// A non-zero exit, such as an exception from one of the operations, fails the test.
		assertEquals(0, p.waitFor());
		return lines;
	}

	@Test
	public void listsServicesWithTheirConfiguration() throws Exception {
		List lines = run(new String[] { "list" });
		// The table holds three services; the first two are compared in full and the third only by
		// its leading fields.
		assertEquals(3, lines.size());
		assertEquals("Spooler|Print Spooler|RUNNING|110  WIN32_OWN_PROCESS (interactive)|AUTO_START|"
			+ "C:\\Windows\\System32\\spoolsv.exe|LocalSystem|Loads files to memory for later printing.", lines.get(0));
		assertEquals("W32Time|Windows Time|STOPPED|20  WIN32_SHARE_PROCESS|DEMAND_START|"
			+ "C:\\Windows\\system32\\svchost.exe -k LocalService|NT AUTHORITY\\LocalService|"
			+ "Maintains date and time synchronization on all clients and servers in the network.", lines.get(1));
		assertTrue(((String) lines.get(2)).startsWith("RemoteRegistry|Remote Registry|STOPPED|"));
	}

	@Test
	public void startsPausesResumesStopsAndConfigures() throws Exception {
		// Only load prints, so the start on the disabled service and the BOGUS start type are
		// checked only through the later loads: the service stays STOPPED, and the AUTO_START that
		// follows still takes effect.
		List lines = run(new String[] { "start W32Time", "load W32Time", "pause W32Time", "load W32Time",
			"resume W32Time", "load W32Time", "stop W32Time", "load W32Time", "config W32Time DISABLED",
			"start W32Time", "load W32Time", "config W32Time BOGUS", "config W32Time AUTO_START", "load W32Time",
			"config Spooler DEMAND_START", "load Spooler", "load Nope" });
		String[] expected = { "RUNNING|DEMAND_START", "PAUSED|DEMAND_START", "RUNNING|DEMAND_START",
			"STOPPED|DEMAND_START", "STOPPED|DISABLED", "STOPPED|AUTO_START" };
		// Six W32Time loads, then one for Spooler and one for the unknown Nope.
		assertEquals(expected.length + 2, lines.size());
		for (int i = 0; i < expected.length; i++) {
			String[] f = ((String) lines.get(i)).split("\\|");
			assertEquals("W32Time", f[0]);
			// f[2] is the state and f[4] the start type.
			assertEquals(expected[i], f[2] + "|" + f[4]);
		}
		// After reconfiguring, Spooler keeps its state and type, but its display name reads back
		// as null.
		assertTrue(((String) lines.get(6)).startsWith("Spooler|null|RUNNING|110  WIN32_OWN_PROCESS (interactive)|DEMAND_START|"));
		// An unknown service still yields an object, with every getter returning null and no
		// exception.
		assertEquals("Nope|null|null|null|null|null|null|null", lines.get(7));
	}
}
