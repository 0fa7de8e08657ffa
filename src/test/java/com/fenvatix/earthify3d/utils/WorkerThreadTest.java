/*
 * Tests WorkerThread's task queue under Robolectric. Tasks are added with a ThreadMode and a
 * blocking flag, and the worker hands GL-mode tasks to the plain list gl, where the test runs them
 * by hand. Each task logs its name, the thread it ran on and the value of workerBlocked at that
 * moment. The tests check three things: tasks run in the order they were added, a GL task holds
 * back later worker tasks until it has run, and workerBlocked, once set by a blocking task, stays
 * true until the queue drains. After each test the worker is terminated and must end within five
 * seconds.
 */
package com.fenvatix.earthify3d.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkerThreadTest {

	private final ArrayList<Runnable> gl = new ArrayList<Runnable>();
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * The worker gets gl as the list for its GL-mode tasks. The test thread reads and runs that
	 * list, so it acts as the GL thread here.
	 */
	private final WorkerThread w = new WorkerThread(gl);

	private Runnable task(final String name) {
		// The thread check separates tasks run by the worker from tasks the test ran out of gl.
		return () -> log.add(name + (Thread.currentThread() == w ? "@worker:" : "@gl:") + w.workerBlocked);
	}

	// Signals that it runs, then waits for go before logging.
	private Runnable held(final String name, final CountDownLatch started, final CountDownLatch go) {
		return () -> {
			started.countDown();
			try {
				go.await();
			} catch (final InterruptedException e) {
			}
			task(name).run();
		};
	}

	private static void await(final BooleanSupplier done) throws InterruptedException {
		// Polls once a millisecond, up to 5000 times (about five seconds), then asserts. A hung
		// worker therefore fails the test instead of hanging it.
		for (int i = 0; i < 5000 && !done.getAsBoolean(); i++) {
			Thread.sleep(1);
		}
		assertTrue(done.getAsBoolean());
	}

	@After
	public void terminate() throws InterruptedException {
		w.terminate();
		// The join is bounded, so a worker that ignores terminate fails at isAlive instead of
		// stalling the run.
		w.join(5000);
		assertFalse(w.isAlive());
	}

	@Test
	public void tasksRunInOrderAndWaitForTheGlList() throws Exception {
		// workerMessage must already hold the parsed character data once the thread is built,
		// before start is called.
		assertTrue(Arrays.deepEquals(CharacterData.parseStringToCharData("PlanetDev"), w.workerMessage));
		w.add(task("a"), ThreadMode.WORKER_THREAD, true);
		w.add(task("b"), ThreadMode.GL_THREAD, true);
		w.add(task("c"), ThreadMode.WORKER_THREAD, true);
		w.start();
		await(() -> gl.size() == 1);
		// The pause gives the worker time to run c too early; the log must still hold only a.
		Thread.sleep(20);
		assertEquals(Arrays.asList("a@worker:true"), log);
		gl.remove(0).run();
		// workerBlocked drops only after c has run, so waiting on it ensures the log is complete.
		await(() -> !w.workerBlocked);
		assertEquals(Arrays.asList("a@worker:true", "b@gl:true", "c@worker:true"), log);
		assertTrue(gl.isEmpty());
	}

	@Test
	public void blockedWhileBlockingTasksArePending() throws Exception {
		w.start();
		await(() -> !w.workerBlocked);
		final CountDownLatch started = new CountDownLatch(1), go = new CountDownLatch(1);
		w.add(held("a", started, go), ThreadMode.WORKER_THREAD, true);
		// Waiting on started ensures a is running, so b and c queue behind it while it holds.
		started.await();
		w.add(task("b"), ThreadMode.WORKER_THREAD, true);
		w.add(task("c"), ThreadMode.WORKER_THREAD, false);
		go.countDown();
		// c logs true although it is non-blocking, because the blocking b was queued before it. d
		// is added after the queue drained, so it logs false.
		await(() -> log.size() == 3 && !w.workerBlocked);
		w.add(task("d"), ThreadMode.WORKER_THREAD, false);
		await(() -> log.size() == 4);
		assertEquals(Arrays.asList("a@worker:true", "b@worker:true", "c@worker:true", "d@worker:false"), log);
	}

	@Test
	public void tasksAddedWhileANonBlockingTaskRunsKeepTheirOrder() throws Exception {
		w.start();
		await(() -> !w.workerBlocked);
		final CountDownLatch aStarted = new CountDownLatch(1), aGo = new CountDownLatch(1);
		final CountDownLatch bStarted = new CountDownLatch(1), bGo = new CountDownLatch(1);
		w.add(held("a", aStarted, aGo), ThreadMode.WORKER_THREAD, false);
		aStarted.await();
		// b takes the free slot, c waits in the list.
		w.add(held("b", bStarted, bGo), ThreadMode.WORKER_THREAD, false);
		w.add(task("c"), ThreadMode.WORKER_THREAD, false);
		aGo.countDown();
		assertTrue(bStarted.await(5, TimeUnit.SECONDS));
		// The slot is free again, but c is still waiting.
		w.add(task("d"), ThreadMode.WORKER_THREAD, false);
		bGo.countDown();
		await(() -> log.size() == 4);
		assertEquals(Arrays.asList("a@worker:false", "b@worker:false", "c@worker:false", "d@worker:false"), log);
	}
}
