/*
 * Opens the memory monitor on the event thread, then finds its frame among the visible frames by
 * title. Through package-visible fields, it checks that only the memory tab's poller thread is
 * running and that the thread table lists the test's own thread. It then clicks the exit menu item
 * and expects the poller to end and the frame to lose its native resources. The test is skipped on
 * a headless JVM.
 */
package com.sylelix.utils;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.Assume;
import org.junit.Test;

public class MemoryMonitorTest {

	private static Thread thread(String name) {
		// Ten spare slots cover threads started between activeCount and enumerate, since enumerate
		// silently drops any threads that do not fit.
		Thread[] all = new Thread[Thread.activeCount() + 10];
		int n = Thread.enumerate(all);
		for (int i = 0; i < n; i++)
			if (name.equals(all[i].getName()))
				return all[i];
		return null;
	}

	@Test
	public void monitorWindowShowsMemoryAndThreads() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				MemoryMonitor.showMonitor();
			}
		});
		JFrame frame = null;
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			if ("内存监视器".equals(frames[i].getTitle()) && frames[i].isVisible())
				frame = (JFrame) frames[i];
		assertNotNull(frame);
		final MemoryMonitor monitor = (MemoryMonitor) frame.getContentPane().getComponent(0);
		// The monitor holds a reference to the frame that shows it.
		assertSame(frame, monitor._jFrame);
		// The memory tab is shown first and its poller runs.
		Thread memory = thread("MemoryMonitor-Memory");
		assertNotNull(memory);
		// The thread tab's poller has not started, because that tab is not shown.
		assertNull(thread("MemoryMonitor-Thread"));
		TableModel threads = monitor._jTable.getModel();
		assertEquals("线程名称", threads.getColumnName(0));
		boolean found = false;
		for (int i = 0; i < threads.getRowCount(); i++)
			found |= Thread.currentThread().getName().equals(threads.getValueAt(i, 0));
		assertTrue(found);

		// Exit stops the poller and closes the window.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				monitor._jMenuItem5.doClick();
			}
		});
		// Waits up to five seconds; a poller still alive after that fails the test.
		memory.join(5000);
		assertFalse(memory.isAlive());
		assertFalse(frame.isDisplayable());
	}
}
