package com.fenrerix.common;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class is used to generate a named thread factory.
 */
public class NamedThreadFactory implements ThreadFactory {

	/** Threadgroup */
	private ThreadGroup group;

	/** Counter */
	private AtomicInteger counter = new AtomicInteger(1);

	/** Prefix */
	private String prefix;

	/**
	 * Default constructor
	 * 
	 * @param name Name based on which the Threadfactory will be named
	 */
	public NamedThreadFactory(String name) {
		SecurityManager securityManager;
		group = (securityManager = System.getSecurityManager()) != null ? securityManager.getThreadGroup()
				: Thread.currentThread().getThreadGroup();
		prefix = name + "-";
	}

	/**
	 * Creates a new non-daemon thread with normal priority and a numbered name
	 * 
	 * @param runnable Runnable
	 */
	public Thread newThread(Runnable runnable) {
		Thread thread = new Thread(group, runnable, prefix + counter.getAndIncrement(), 0);
		if (thread.isDaemon()) {
			thread.setDaemon(false);
		}
		if (thread.getPriority() != Thread.NORM_PRIORITY) {
			thread.setPriority(Thread.NORM_PRIORITY);
		}
		return thread;
	}
}
