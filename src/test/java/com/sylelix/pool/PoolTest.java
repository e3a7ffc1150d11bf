/*
 * Tests AbstractPool with a minimal poolable Item, a counting Factory and a Recorder listener that
 * logs each callback as a string. The tests cover allocation, return through logicalClose and
 * reuse of free items, and the dropping of unhealthy or failed items. They also cover the upper
 * limit with and without a wait timeout, behaviour with buffering off, and failures from a missing
 * or broken factory and a closed pool. The Recorder's list fixes the order and arguments of the
 * listener events.
 */
package com.sylelix.pool;

import static org.junit.Assert.*;

import com.sylelix.lang.LogFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.junit.Test;

public class PoolTest {

	static class Item extends AbstractPoolable {
		String id;
		/**
		 * Read by isHealth; a test sets it to false so the pool discards this item when
		 * allocating.
		 */
		boolean health = true;
		/**
		 * Set only by physicalClose, letting tests tell a real close from a return to the free
		 * list.
		 */
		boolean closed;

		Item(String id) {
			this.id = id;
		}

		public Log getLog() {
			return LogFactory.getLog(Item.class.getName());
		}

		public String getId() {
			return id;
		}

		public boolean isHealth() {
			return health;
		}

		public void physicalClose() {
			closed = true;
		}

		/**
		 * Returns the item as unusable; the expected events show a removal with mode 2 and a
		 * restore reported with initiative false.
		 */
		void fail() {
			logicalClose(false);
		}
	}

	static class Factory implements PoolableFactory {
		int count;
		boolean broken;

		public Poolable createPoolable() throws ConstructionException {
			if (broken)
				throw new ConstructionException("broken", new IllegalStateException());
			// Ids run i1, i2, ... in creation order, which the expected event strings rely on.
			return new Item("i" + (++count));
		}
	}

	static class ItemPool extends AbstractPool {
		public Log getLog() {
			return LogFactory.getLog(ItemPool.class.getName());
		}

		public String getName() {
			return "items";
		}
	}

	static class Recorder implements PoolListener {
		List events = new ArrayList();

		public void poolableCreationFailed(Pool pool, Throwable e, long t) {
			events.add("creationFailed");
		}

		public void poolableCreated(Pool pool, Poolable r, long t) {
			events.add("created " + r.getId());
		}

		public void poolableAllocationFailed(Pool pool, Throwable e, long t) {
			events.add("allocationFailed " + e.getClass().getSimpleName());
		}

		public void poolableAllocated(Pool pool, Poolable r, long t) {
			events.add("allocated " + r.getId());
		}

		public void poolableRestored(Pool pool, Poolable r, boolean initiative) {
			events.add("restored " + r.getId() + " " + initiative);
		}

		public void poolableRemoved(Pool pool, Poolable r, int mode) {
			events.add("removed " + r.getId() + " " + mode);
		}
	}

	@Test
	public void allocatesRestoresAndTellsListeners() throws Exception {
		ItemPool pool = new ItemPool();
		Factory f = new Factory();
		pool.setFactory(f);
		Recorder rec = new Recorder();
		pool.addListener(rec);

		Item a = (Item) pool.allocate();
		assertFalse(a.isLogicalClosed());
		assertEquals(1, pool.getAllocated());
		assertEquals(0, pool.getFree());
		// A plain logicalClose puts the item back on the free list and is reported as restored
		// with initiative true.
		a.logicalClose();
		assertTrue(a.isLogicalClosed());
		assertEquals(0, pool.getAllocated());
		assertEquals(1, pool.getFree());
		// The returned resource is handed out again.
		assertSame(a, pool.allocate());
		a.fail();
		assertTrue(a.closed);
		assertEquals(0, pool.getTotal());
		assertEquals(java.util.Arrays.asList("created i1", "allocated i1", "restored i1 true", "allocated i1",
			"removed i1 2", "restored i1 false"), rec.events);

		// An unhealthy free resource is dropped and replaced at allocation.
		pool.setFree(2);
		assertEquals(2, pool.getFree());
		Item first = (Item) pool._pool.getFirst();
		first.health = false;
		// The unhealthy free item is physically closed at allocation, and a different item is
		// handed out.
		Item b = (Item) pool.allocate();
		assertNotSame(first, b);
		assertTrue(first.closed);
		b.logicalClose();

		pool.removeListener(rec);
		rec.events.clear();
		// With the listener removed, shrinking the free list to zero produces no events.
		pool.setFree(0);
		assertEquals(0, pool.getFree());
		assertTrue(rec.events.isEmpty());

		// Turning buffering off empties the free list.
		pool.setFree(1);
		pool.setBufferEnabled(false);
		assertEquals(0, pool.getFree());
	}

	@Test
	public void honoursUpperLimit() throws Exception {
		final ItemPool pool = new ItemPool();
		pool.setFactory(new Factory());
		Recorder rec = new Recorder();
		pool.addListener(rec);
		pool.setMax(2);
		final Item a = (Item) pool.allocate();
		pool.allocate();
		try {
			// With max 2 and no wait timeout set, the third request fails at once and is reported
			// as allocationFailed.
			pool.allocate();
			fail();
		} catch (ReachUpperLimitException e) {
		}
		assertEquals("allocationFailed ReachUpperLimitException", rec.events.get(rec.events.size() - 1));

		// With a wait timeout the request waits for a resource to come back.
		pool.setWaitTimeout(5000);
		new Thread() {
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				a.logicalClose();
			}
		}.start();
		assertSame(a, pool.allocate());

		// Without buffering the limit does not apply and returned resources are closed.
		pool.setBufferEnabled(false);
		Item c = (Item) pool.allocate();
		c.logicalClose();
		assertTrue(c.closed);
		// The last event is the restore, so the removal with mode 3 is second to last.
		assertEquals("removed " + c.getId() + " 3", rec.events.get(rec.events.size() - 2));
	}

	@Test
	public void failures() throws Exception {
		ItemPool pool = new ItemPool();
		Recorder rec = new Recorder();
		pool.addListener(rec);
		try {
			// With no factory set, only allocationFailed is reported; no creationFailed, since
			// nothing was attempted.
			pool.allocate();
			fail();
		} catch (MissingFactoryException e) {
		}
		Factory f = new Factory();
		f.broken = true;
		pool.setFactory(f);
		try {
			// A broken factory produces creationFailed and then allocationFailed, keeping the
			// factory's message.
			pool.allocate();
			fail();
		} catch (ConstructionException e) {
			assertEquals("broken", e.getMessage());
		}
		assertEquals(java.util.Arrays.asList("allocationFailed MissingFactoryException", "creationFailed",
			"allocationFailed ConstructionException"), rec.events);

		f.broken = false;
		Item a = (Item) pool.allocate();
		pool.setFree(1);
		Item free = (Item) pool._pool.getFirst();
		// Closing the pool physically closes free items, and allocate then throws
		// IllegalPoolStateException.
		pool.setClosed(true);
		assertTrue(free.closed);
		try {
			pool.allocate();
			fail();
		} catch (IllegalPoolStateException e) {
		}
		// A resource returned to a closed pool is closed.
		a.logicalClose();
		assertTrue(a.closed);
		// A return to a closed pool is reported as a removal with mode 1, followed by the restore
		// event.
		assertEquals("removed " + a.getId() + " 1", rec.events.get(rec.events.size() - 2));
	}
}
