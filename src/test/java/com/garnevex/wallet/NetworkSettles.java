/*
 * Polls all JVM threads after every test until none named HttpClient- is doing work, and gives up
 * after ten seconds.
 */
package com.garnevex.wallet;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.util.Map;

/**
 * After each test, waits until the app's HTTP worker threads are idle, so that a reply to one test's request cannot
 * land in the next test's session. Registered with surefire in the pom.
 */
public class NetworkSettles extends RunListener {
	@Override
	public void testFinished(Description description) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (busy() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}

	private static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			if (entry.getKey().getName().startsWith("HttpClient-") && !waitingForWork(entry.getValue())) {
				return true;
			}
		}
		return false;
	}

	private static boolean waitingForWork(StackTraceElement[] stack) {
		for (StackTraceElement frame : stack) {
			// A pool worker parked in a SynchronousQueue is waiting for its next task, so it
			// counts as idle; any other stack means a request may still be running.
			if (frame.getClassName().startsWith("java.util.concurrent.SynchronousQueue")) {
				return true;
			}
		}
		return false;
	}
}
