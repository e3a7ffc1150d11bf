/*
 * Drives a small pool through a fixed scenario with a PoolTracer listener. It then checks the
 * recorded events, their round trip through TraceRecordsStorage, the figures Analyzer derives, the
 * images ImagesBuilder draws and the table SwingReport shows. The trace() helper feeds both the
 * analysis test and the Swing test, which reads the records back from a temporary file and is
 * skipped without a display. emptyRecords checks analysis of a bean that holds only start and end
 * times.
 */
package com.sylelix.pool.trace;

import static org.junit.Assert.*;

import com.sylelix.lang.LogFactory;
import com.sylelix.pool.AbstractPool;
import com.sylelix.pool.AbstractPoolable;
import com.sylelix.pool.ConstructionException;
import com.sylelix.pool.Poolable;
import com.sylelix.pool.PoolableFactory;
import com.sylelix.pool.ReachUpperLimitException;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PoolTraceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static class Item extends AbstractPoolable {
		private String id;

		Item(String id) {
			this.id = id;
		}

		public Log getLog() {
			return LogFactory.getLog(getClass().getName());
		}

		public String getId() {
			return id;
		}

		public boolean isHealth() {
			return true;
		}

		public void physicalClose() {
		}

		void drop() {
			logicalClose(false);
		}
	}

	static class ItemPool extends AbstractPool {
		public Log getLog() {
			return LogFactory.getLog(getClass().getName());
		}

		public String getName() {
			return "traced";
		}
	}

	/** Runs a pool with a tracer: 2 created, 3 allocated, 1 failed, 1 returned, 1 dropped. */
	static PoolTracer trace() throws Exception {
		ItemPool pool = new ItemPool();
		pool.setFactory(new PoolableFactory() {
			int n;

			public Poolable createPoolable() throws ConstructionException {
				return new Item("p" + (++n));
			}
		});
		pool.setMax(2);
		PoolTracer tracer = new PoolTracer();
		// Before any listener event the tracer reports null, not an empty array.
		assertNull(tracer.getTraceRecords());
		pool.addListener(tracer);
		Item a = (Item) pool.allocate();
		Item b = (Item) pool.allocate();
		try {
			// Both items are out and max is 2, so this request fails and is traced with an
			// allocated count of 2.
			pool.allocate();
			fail();
		} catch (ReachUpperLimitException e) {
		}
		a.logicalClose();
		assertSame(a, pool.allocate());
		// Returns b as unusable, which is traced as a removal followed by a passive restore.
		b.drop();
		Thread.sleep(5);
		return tracer;
	}

	@Test
	public void recordsStoresAndAnalyses() throws Exception {
		PoolTracer tracer = trace();
		TraceRecord[] recs = tracer.getTraceRecords();
		// created, allocated, created, allocated, failed, restored, allocated, removed, restored
		assertEquals(9, recs.length);
		// Record 0 is the first creation and record 4 the failed allocation, following the order
		// in the comment above.
		assertEquals(11, recs[0].getEventCode());
		assertEquals(20, recs[4].getEventCode());
		assertTrue(recs[4].getExceptionMessage().indexOf("upper limit") > 0);
		assertEquals(2, recs[4].getAllocated());
		// The data of a's restore is the initiative flag, true for a plain logicalClose.
		assertEquals(Boolean.TRUE, recs[5].getData());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Written to memory and read back; each record is then compared field by field.
		TraceRecordsStorage.write(tracer, out);
		TraceRecords read = TraceRecordsStorage.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(tracer.getStartTime(), read.getStartTime());
		TraceRecord[] back = read.getTraceRecords();
		assertEquals(recs.length, back.length);
		for (int i = 0; i < recs.length; i++) {
			assertEquals(recs[i].getEventCode(), back[i].getEventCode());
			assertEquals(recs[i].getTime(), back[i].getTime());
			assertEquals(recs[i].getPoolableId(), back[i].getPoolableId());
			assertEquals(recs[i].getData(), back[i].getData());
			assertEquals(recs[i].getTotal(), back[i].getTotal());
		}

		Analyzer an = new Analyzer(read);
		Summary s = an.getSummary();
		assertEquals(2, s.getCreated());
		assertEquals(3, s.getAllocated());
		assertEquals(1, s.getAllocateFailed());
		assertEquals(1, s.getInitiativeRestored());
		assertEquals(1, s.getPassivityRestored());
		assertEquals(1, s.getRemoved());
		assertEquals(1, s.getRemovedForUnusable());
		// Two items were allocated at the peak, and the configured max was 2 throughout.
		assertEquals(2, s.getMaximalAllocated());
		assertEquals(2, s.getMaximalMax());
		assertEquals(2, an.getCreations().length);
		// Allocations count the three successful requests plus the failed one; creations count p1
		// and p2.
		assertEquals(4, an.getAllocations().length);
		// b's process was closed by its removal, a's second one is still open.
		assertEquals(2, an.getProcesses().length);
		assertTrue(an.getProcesses()[0].isRestored());
		assertFalse(an.getProcesses()[1].isRestored());
		assertEquals(12, an.getSpans().length);
		int sum = 0;
		for (int i = 0; i < an.getSpans().length; i++)
			sum += an.getSpans()[i].getAmount();
		assertEquals(4, sum);
		assertTrue(s.toText().length() > 0);

		ImagesBuilder ib = new ImagesBuilder(an, read, true);
		assertTrue(ib.getAllocationImage().getWidth() > 100);
		assertTrue(ib.getDistributeImage().getWidth() > 100);
		assertTrue(ib.getProcessImage().getHeight() > 100);
	}

	@Test
	public void emptyRecords() {
		TraceRecordsBean bean = new TraceRecordsBean();
		bean.setStartTime(1000);
		bean.setEndTime(1100);
		Analyzer an = new Analyzer(bean);
		// Duration is end minus start, 1100 − 1000 = 100. With no records there are no spans, and
		// the minimal process time falls back to 0.
		assertEquals(100, an.getSummary().getDuration());
		assertEquals(0, an.getSpans().length);
		assertEquals(0, an.getSummary().getMinimalProcessTime());
	}

	@Test
	public void swingReportShowsRecordsFromFile() throws Exception {
		// Skipped when headless, since the report opens a JFrame.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File f = tmp.newFile("trace.xml");
		FileOutputStream out = new FileOutputStream(f);
		TraceRecordsStorage.write(trace(), out);
		out.close();
		FileInputStream in = new FileInputStream(f);
		final TraceRecords recs = TraceRecordsStorage.read(in);
		in.close();
		final SwingReport report = new SwingReport();
		// make runs on the event dispatch thread; its checked ReportException is wrapped so
		// invokeAndWait passes the failure back to the test.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					report.make(recs);
				} catch (ReportException e) {
					throw new RuntimeException(e);
				}
			}
		});
		JFrame frame = report.getJFrame();
		try {
			assertTrue(frame.isVisible());
			// The raw records tab lists every record read from the file.
			JTable table = findTable(frame.getContentPane());
			// Nine rows, one for each record produced by trace().
			assertEquals(9, table.getRowCount());
		} finally {
			frame.dispose();
		}
	}

	/**
	 * Depth-first search of the component tree that returns the first JTable found, or null if
	 * there is none.
	 */
	private static JTable findTable(Container c) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component child = c.getComponent(i);
			if (child instanceof JTable)
				return (JTable) child;
			if (child instanceof Container) {
				JTable t = findTable((Container) child);
				if (t != null)
					return t;
			}
		}
		return null;
	}
}
