package com.belviren.client.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A pool of named worker threads. Tasks past the pool size wait in order; idle workers end
 * after a while and are started again when work comes.
 */
public class ThreadPoolExecutor {

	private static final long KEEP_ALIVE_SECONDS = 30;

	private final java.util.concurrent.ThreadPoolExecutor m_pool;

	/** Workers are named "name-1", "name-2", ... */
	public ThreadPoolExecutor(final String name) {
		ThreadFactory factory = new ThreadFactory() {
			private final AtomicInteger m_count = new AtomicInteger();

			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name + "-" + m_count.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		};
		m_pool = new java.util.concurrent.ThreadPoolExecutor(1, 1, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), factory);
		m_pool.allowCoreThreadTimeOut(true);
	}

	public synchronized void setMaxPoolSize(int size) {
		if (size > m_pool.getMaximumPoolSize()) {
			m_pool.setMaximumPoolSize(size);
			m_pool.setCorePoolSize(size);
		} else {
			m_pool.setCorePoolSize(size);
			m_pool.setMaximumPoolSize(size);
		}
	}

	public void execute(Runnable task) {
		m_pool.execute(task);
	}

	/** True when every worker has a task, so a new one would have to wait. */
	public boolean isBusy() {
		return m_pool.getActiveCount() + m_pool.getQueue().size() >= m_pool.getMaximumPoolSize();
	}

	/** Runs the tasks already given and takes no more. */
	public void shutdown() {
		m_pool.shutdown();
	}
}
