/*
 * Queues runnables on one shared cached thread pool, which reuses idle threads and adds new ones
 * when all are busy.
 */
package com.brivovia.payment.lib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the calling thread.
 */
public class TaskRunner {
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static void execute(Runnable task) {
		executor.execute(task);
	}
}
