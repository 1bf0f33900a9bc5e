package com.belviren.client.car.tts;

import android.content.Context;

import com.belviren.client.audio.TTSEngine;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.util.WorkerQueue;

import java.lang.reflect.Field;

/**
 * This class is used by CarTTSManager to cache the notifications listed in
 * CarTTSManager.Requests to the TTS cache.
 * 
 * The method to start caching the notifications is cacheRequests. This queues
 * one request per notification and runs the caching on 3 worker threads,
 * reporting progress to the given CachingListener.
 * 
 */

public class CarTTSCacheTask extends WorkerQueue<TTSRequest> {
	/**
	 * Caching runs on this many worker threads at once, so consume() can run concurrently with
	 * itself.
	 */
	public static final int NUM_WORKERS = 3;
	protected CarTTSManager.CachingListener listener;
	protected TTSEngine ttsEngine;
	protected Context context;
	protected int curItem = 0;
	protected int numItems;
	
	CarTTSCacheTask() {
		super(NUM_WORKERS);
	}
	
	public void cacheRequests(CarTTSManager.CachingListener listener, Context context) {
		this.listener = listener;
		this.context = context;

		try {
			Class<?> c = CarTTSManager.Requests.class;
			Field[] fields = c.getDeclaredFields();
			numItems = 0;
			// Every declared field of Requests is read as a static int resource id and queued, so
			// adding a constant there caches it too.
			for (Field f : fields) {
				try {
					f.setAccessible(true);
					produce(TTSRequest.getNotification(f.getInt(null), context));
					numItems++;
				} catch (Throwable e) {
				}
			}
		} catch (Throwable e) { 
		}

		listener.onCachingStarted();
		if (numItems == 0) {
			listener.onCachingFinished(true, "");
		}
		start();
	}

	@Override
	protected void consume(TTSRequest item) {
		TTSEngine.precacheRequest(context, item);
		// Workers finish in any order, so the count, progress and finish callback are updated
		// under one lock.
		synchronized (this) {
			curItem++;
			// Reports a fraction from 0 to 1, not a percent: 10 of 40 done gives 0.25.
			listener.onCachingUpdated((float) curItem / numItems);
			if (curItem >= numItems) {
				listener.onCachingFinished(true, "");
			}
		}
	}
}
