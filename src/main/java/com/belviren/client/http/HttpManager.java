package com.belviren.client.http;

import java.util.Hashtable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Sends scheduled requests in the background and tells their callbacks how they ended: a
 * response (any status), or after the retries a timeout or failure, or a cancel.
 */
public class HttpManager {

	private static HttpManager s_instance;

	private final ScheduledThreadPoolExecutor workers = new ScheduledThreadPoolExecutor(2, daemon("HttpWorker"));

	private final ScheduledThreadPoolExecutor priorityWorker = new ScheduledThreadPoolExecutor(1, daemon("HttpPriority"));

	/** Requests waiting for their delay, with their scheduled runs. */
	private final Hashtable<HttpRequest, ScheduledFuture<?>> pending = new Hashtable<HttpRequest, ScheduledFuture<?>>();

	public static synchronized HttpManager getInstance() {
		if (s_instance == null) {
			s_instance = new HttpManager();
		}
		return s_instance;
	}

	synchronized void schedule(final HttpRequest request, int delayMs, boolean highPriority, boolean replacePending) {
		if (replacePending && request.getTask() != null) {
			for (HttpRequest waiting : pending.keySet().toArray(new HttpRequest[0])) {
				if (waiting != request && request.getTask().equals(waiting.getTask())) {
					waiting.cancel();
				}
			}
		}
		final boolean priority = highPriority;
		ScheduledFuture<?> future = (highPriority ? priorityWorker : workers).schedule(new Runnable() {
			public void run() {
				synchronized (HttpManager.this) {
					pending.remove(request);
				}
				execute(request, priority);
			}
		}, Math.max(0, delayMs), TimeUnit.MILLISECONDS);
		pending.put(request, future);
	}

	void cancel(HttpRequest request) {
		ScheduledFuture<?> future;
		synchronized (this) {
			future = pending.remove(request);
		}
		if (future != null && future.cancel(false)) {
			safely(request, CANCELLED, null);
		}
	}

	private void execute(HttpRequest request, boolean priority) {
		if (request.isCancelled()) {
			safely(request, CANCELLED, null);
			return;
		}
		safely(request, WILL_EXECUTE, null);
		HttpResponse response = request.fetchResponse();
		if (request.isCancelled()) {
			safely(request, CANCELLED, null);
		} else if (response.responseCode > 0) {
			safely(request, RESPONSE, response);
		} else {
			boolean retry = true;
			if (response.isTimedOut()) {
				try {
					retry = request.callback.onTimeout(request);
				} catch (RuntimeException e) {
					retry = false;
				}
			}
			if (retry && request.retries < request.getMaxRetry()) {
				request.retries++;
				schedule(request, request.delayMs, priority, false);
			} else {
				safely(request, FAILURE, null);
			}
		}
	}

	private static final int WILL_EXECUTE = 0, RESPONSE = 1, FAILURE = 2, CANCELLED = 3;

	/** A failing callback must not stop the worker. */
	private static void safely(HttpRequest request, int event, HttpResponse response) {
		try {
			switch (event) {
			case WILL_EXECUTE:
				request.callback.onWillExecuteRequest(request);
				break;
			case RESPONSE:
				request.callback.onResponse(request, response);
				break;
			case FAILURE:
				request.callback.onFailure(request);
				break;
			default:
				request.callback.onCancelled(request);
			}
		} catch (RuntimeException e) {
			// the callback's own fault
		}
	}

	private static ThreadFactory daemon(final String name) {
		return new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		};
	}
}
