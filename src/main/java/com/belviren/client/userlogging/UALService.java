package com.belviren.client.userlogging;

import android.app.IntentService;
import android.content.Intent;

import com.belviren.client.logging.Logger;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.util.SimpleHttpClient;

/**
 * @class UALService
 * 
 * Sends the user-activity events that EventLoggingEngine has gathered to the event-log server.
 * EventLoggingEngine starts it for every event; it waits INITIAL_DELAY_MS first so that the events
 * of a short burst go in one request, unless told to skip the delay (the record is already big).
 * A start that finds the record empty (an earlier start sent it) does nothing. A request that
 * fails is not repeated; its events are dropped.
 */
public class UALService extends IntentService {

	private static final Logger log = Logger.getLogger(UALService.class);

	static final String EXTRA_SKIP_INITIAL_DELAY = "com.belviren.client.userlogging.skipInitialDelay";

	private static final long INITIAL_DELAY_MS = 30000;

	public UALService() {
		super("UALService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		EventLoggingEngine engine = EventLoggingEngine.getInstance();
		if (engine.getEventLogRecord().getRecordSize() == 0) {
			return;
		}
		if (intent == null || !intent.getBooleanExtra(EXTRA_SKIP_INITIAL_DELAY, false)) {
			try {
				Thread.sleep(INITIAL_DELAY_MS);
			} catch (InterruptedException e) {
			}
		}
		String xml = engine.flushEventLogRecord();
		String response = SimpleHttpClient.getInstance().postXMLRequest(SRServerDetails.getEventLoggingURL().url, xml, false);
		if (response == null) {
			log.info("event log not sent");
		}
	}
}
