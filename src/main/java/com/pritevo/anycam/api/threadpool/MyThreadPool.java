package com.pritevo.anycam.api.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The app's worker threads. The pool grows as needed, because screens start tasks that poll or wait
 * for a long time, and those must not hold back the server calls queued after them.
 */
public class MyThreadPool {
	private static final MyThreadPool instance = new MyThreadPool();
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static MyThreadPool getInstance() {
		return instance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}

	public Future<?> submit(Runnable task) {
		return executor.submit(task);
	}
}
