package com.belviren.client.recognizer;

/**
 * Named events of a recognition ("RSC", "ABORT", "SR-WARMUP", ...), each stamped with the
 * milliseconds since the time zero.
 */
public class TimingRepository {

	private final StringBuffer events = new StringBuffer();

	private long timeZero = System.currentTimeMillis();

	public synchronized void markTimeZero() {
		timeZero = System.currentTimeMillis();
	}

	public synchronized void clear() {
		events.setLength(0);
	}

	public synchronized void recordAndTimeStampEvent(String event) {
		if (events.length() > 0) {
			events.append(',');
		}
		events.append(event).append(':').append(System.currentTimeMillis() - timeZero);
	}

	/**
	 * @return the events in order, e.g. "RSC:0,SR-WARMUP:12,OPEN:80"
	 */
	public synchronized String getStatString() {
		return events.toString();
	}
}
