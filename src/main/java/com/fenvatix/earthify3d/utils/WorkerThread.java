/*
 * Runs queued tasks one at a time, either on this thread or by adding them to a list passed in for
 * GL thread work. A one-slot blocking queue holds the next task, and add() parks the rest in a
 * list under its lock. After it runs, each task's wrapper promotes the next parked task into the
 * slot.
 */
package com.fenvatix.earthify3d.utils;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

public class WorkerThread extends Thread {

	private static final Runnable DUMMY_RUNNABLE = new Runnable() {
		@Override
		public void run() {
		}

	};
	/**
	 * Capacity one makes take() wait until the slot is filled.
	 */
	private final ArrayBlockingQueue<ThreadedRunnable> queueBlocking = new ArrayBlockingQueue<ThreadedRunnable>(1);
	private final ArrayList<ThreadedRunnable> queueNonBlocking = new ArrayList<ThreadedRunnable>();
	private boolean threadRunning = true;
	/**
	 * Starts true, so add() parks tasks until the initial dummy task has run.
	 */
	public volatile boolean workerBlocked = true;
	public boolean[][][] workerMessage = CharacterData.parseStringToCharData("PlanetDev");
	private final ArrayList<Runnable> glThreadRunnables;

	@Override
	public void run() {
		try {
			while (threadRunning) {

				final ThreadedRunnable threadRun = queueBlocking.take();
				if (threadRun.blocking) {
					workerBlocked = true;
				}

				final Runnable threadRunnable = new Runnable() {

					@Override
					public void run() {

						threadRun.run.run();

						synchronized (queueNonBlocking) {
							if (queueNonBlocking.size() > 0) {
								// A task that add() put in the free slot meanwhile runs first and
								// promotes the next one in its turn.
								if (queueBlocking.size() == 0) {
									queueBlocking.add(queueNonBlocking.remove(0));
								}
							} else {
								workerBlocked = false;
							}
						}
					}
				};

				switch (threadRun.mode) {
					case WORKER_THREAD:
						threadRunnable.run();
						break;
					default:
						// A GL task's wrapper runs only when that list is executed, so the next
						// task waits until then.
						glThreadRunnables.add(threadRunnable);
						break;
				}

			}

		} catch (InterruptedException e1) {

		}
		System.out.println(WorkerThread.this.getName() + " terminated!");
	}

	public WorkerThread(final ArrayList<Runnable> glThreadExecutions) {
		super("Earthify3D-Worker-Thread");
		glThreadRunnables = glThreadExecutions;
		queueBlocking.add(new ThreadedRunnable(DUMMY_RUNNABLE, ThreadMode.WORKER_THREAD, true));
	}

	public void add(final Runnable task, final ThreadMode mode, final boolean blocking) {
		final ThreadedRunnable run = new ThreadedRunnable(task, mode, blocking);
		synchronized (queueNonBlocking) {
			if (queueBlocking.size() == 0 && !workerBlocked && queueNonBlocking.size() == 0) {
				queueBlocking.add(run);
			} else {
				queueNonBlocking.add(run);
			}
		}
	}

	public void terminate() {
		threadRunning = false;
		synchronized (queueNonBlocking) {
			queueNonBlocking.clear();
			queueBlocking.clear();
			// The dummy task wakes a waiting take() so that the loop can see threadRunning is
			// false.
			queueBlocking.add(new ThreadedRunnable(DUMMY_RUNNABLE, ThreadMode.WORKER_THREAD, false));
		}
		interrupt();
	}
}
