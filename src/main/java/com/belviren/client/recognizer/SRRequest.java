/*
 * Streams one speech-recognition request over a pooled HTTP connection as a multipart body: first
 * a meta XML part, then audio chunks, then a CRC32 checksum part. It then parses the XML reply
 * into a response for listeners. Producers call sendAudio and finish from other threads, while
 * run, on its own thread, drains the shared audio queue under this object's monitor and waits
 * whenever the queue is empty until finish marks the end. cancel may come at any time: it sets a
 * flag, closes the connection and interrupts the worker. run then either writes a cancel part into
 * the open body or, once the body is complete, schedules a separate cancel call. A connect-only
 * request just opens a connection and reports its state.
 */
package com.belviren.client.recognizer;

import com.belviren.client.ClientConfiguration;
import com.belviren.client.http.HttpCallback;
import com.belviren.client.http.HttpUtil;
import com.belviren.client.http.cookies.CookieHandler;
import com.belviren.client.http.cookies.CookieJar;
import com.belviren.client.http.custom.MPOutputStream;
import com.belviren.client.http.custom.VHttpConnection;
import com.belviren.client.http.custom.VStreamConnection;
import com.belviren.client.logging.Logger;
import com.belviren.client.recognizer.results.SRRecognitionResponse;
import com.belviren.client.settings.util.CoreSettingsProvider;
import com.belviren.client.util.CRC32;
import com.belviren.client.vlservice.VLHttpServiceRequest;
import com.belviren.client.vlservice.VLServiceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class SRRequest implements Runnable {
	private static final Logger log = Logger.getLogger(SRRequest.class);

	private static final String ATR_ClientRequestID = "ClientRequestID";

	/**
	 * Set by finish; once true and the queue is empty, run stops waiting and closes the body.
	 * Volatile because it is read by the worker thread.
	 */
	private volatile boolean allAudioReceived;

	/**
	 * Set by cancel's helper thread, or by run when no audio was written; checked on every loop
	 * pass so the worker stops sending.
	 */
	private volatile boolean requestCancelled;

	/**
	 * Set after a reply has been parsed; cancel does nothing once it is true.
	 */
	private volatile boolean responseReceived;

	/**
	 * True once the audio part header is written; decides whether finishing or cancelling must
	 * close the audio part and add a checksum.
	 */
	private boolean startedWritingAudio;

	/**
	 * True after the body was fully written; a later cancel must then go out as a separate call
	 * instead of a cancel part.
	 */
	private boolean requestFinished;

	/**
	 * Keeps cancelRequest from scheduling the separate cancel call more than once.
	 */
	private boolean sentCancelRequest;

	private final Vector<SRRequestListener> listeners = new Vector<SRRequestListener>();

	/**
	 * Null when no connection is open or after closeConnection; most steps check it before
	 * writing.
	 */
	private HttpConnectionAdapter srCon;

	private SRContext context;

	/**
	 * Wall-clock milliseconds for first audio written, body finished and reply read; zero until
	 * reached.
	 */
	private long timeSendStart, timeSendFinish, timeGotResults; //ms

	/**
	 * Running checksum over exactly the audio bytes written, sent as the checksum part.
	 */
	private final CRC32 crc32 = new CRC32();

	private int clientRequestID = 0;

	private ClientMeta clientMeta;

	private SoftwareMeta softwareMeta;

	private SRManager srManager;

	/**
	 * The thread running run, kept so cancel can interrupt a blocked wait or blocked I/O.
	 */
	private volatile Thread requestThread;

	/**
	 * When true, run only opens a connection and sends nothing.
	 */
	private boolean connectOnly;

	// for audio
	private Queue audioQueue = new Queue();

	/**
	 * Null unless detailed timings are enabled, which makes recordDetailedTiming a no-op by
	 * default.
	 */
	private TimingRepository timings;

	private SRRequest(SRManager srManager, TimingRepository timings, boolean connectOnly, ClientMeta clientMeta, SoftwareMeta softwareMeta) {
		this.clientMeta = clientMeta;
		this.softwareMeta = softwareMeta;
		this.srManager = srManager;
		this.connectOnly = connectOnly;
		if (CoreSettingsProvider.getBoolean("pref.internal.detailed_timings")) {
		    this.timings = timings;
		}
	}

	static SRRequest newRequest(ClientMeta clientMeta, SoftwareMeta softwareMeta, SRManager srManager, TimingRepository timings) {
		return new SRRequest(srManager, timings, false, clientMeta, softwareMeta);
	}

	static SRRequest newConnectRequest(ClientMeta clientMeta, SoftwareMeta softwareMeta, SRManager srManager, TimingRepository timings) {
		return new SRRequest(srManager, timings, true, clientMeta, softwareMeta);
	}

	void setContext(SRContext context) {
		this.context = context;
	}

	void setConnection(HttpConnectionAdapter srCon) {
		this.srCon = srCon;
	}

	HttpConnectionAdapter getConnection() {
		return srCon;
	}

	/**
	 * this will open the pool connection if needed
	 */
	public void run() {
		// A connect-only request does not record its thread, so cancel cannot interrupt it.
		if (connectOnly)
		{
			connect();
		}
		else 
		{
			// save this request's thread if it's a regular request
			requestThread = Thread.currentThread();
			
			// if cancelled before we got a thread, just return
			if (requestCancelled) {
				return;
			}
			
			// Opens a connection if needed and writes the meta part. On failure srCon ends up
			// null, so sendAudioSegment returns false and the loop stops.
			startRequest();
			
			boolean allAudioSent = false;
			boolean errorOnAudioSend = false;
			
			// Each pass takes one segment under the lock. If the queue is empty, it waits for
			// sendAudio, finish or cancel to notify, or ends the loop if finish was already
			// called. The write happens outside the lock so producers are not blocked during
			// network I/O.
			do {
				AudioSegment segment = null;
				
				synchronized (this) {
					segment = (AudioSegment) audioQueue.pop();
					if ((null == segment) && !requestCancelled) {
						if (!allAudioReceived) {
							// wait for more
							try {
								// An interrupt from cancel just returns here; the loop condition
								// then sees requestCancelled.
								wait();
							} catch (InterruptedException e) {
							}
						} else {
							allAudioSent = true;
						}
					}
				}
				
				if ((null != segment) && !requestCancelled) {
					// A false result ends the loop, and the steps below continue with whatever
					// audio went out.
					if (!sendAudioSegment(segment)) {
						errorOnAudioSend = true;
					}
				}
			} while (!allAudioSent && !requestCancelled && !errorOnAudioSend);
			
			// With no audio header written, the request counts as a recorder error and becomes a
			// cancel. Example: finish is called after only zero-length segments were queued.
			if ((!startedWritingAudio) && (!requestCancelled)) {
				requestCancelled = true;
				notifyListeners(RecState.RECORDER_ERROR);
			}
			
			// A cancelled request never waits for a recognition result.
			if (requestCancelled) {
				cancelRequest();
				return;
			}
			
			// Order matters: finishRequest closes the audio part and adds the checksum before the
			// reply is read.
			finishRequest();
			receiveResponse();
		}
	}

	/**
	 * Queues only a reference to the caller's array with its offset and length; the worker writes
	 * it later. Wakes run if it is waiting.
	 */
	public synchronized void sendAudio(byte[] audio, int offset, int length) {
		AudioSegment segment = new AudioSegment(audio, offset, length);
		audioQueue.add(segment);
		notifyAll();
	}

	/**
	 * Marks the end of audio; segments already queued are still sent before the body is closed.
	 */
	public synchronized void finish() {
		allAudioReceived = true;
		notifyAll();
	}

	/**
	 * Ignored once a reply has arrived. Closing and interrupting run on a new thread that takes
	 * this monitor, so the caller does not block on the lock. The notifyAll below wakes a worker
	 * waiting for audio.
	 */
	public void cancel(final boolean timedOut) {
		if (!responseReceived) {
			new Thread() {
				public void run() {
					synchronized (SRRequest.this)
					{
						requestCancelled = true;
						closeConnection();
						if (requestThread != null) {
							try {
								requestThread.interrupt();
							} catch (Exception e) {
							}
						}
					}
				}
			}.start();
			// wake the request thread if it's waiting for audio
			synchronized (this) {
				notifyAll();
			}
		}
	}

	public synchronized boolean isCancelled() {
		return requestCancelled;
	}

	public synchronized boolean isResponseReceived() {
		return responseReceived;
	}

	public void addListener(SRRequestListener listener) {
		synchronized (listeners) {
			listeners.addElement(listener);
		}
	}

	public synchronized void removeListener(SRRequestListener listener) {
		synchronized (listeners) {
			listeners.removeElement(listener);
		}
	}

	// timing
	public long getTimeSendStart() {
		return timeSendStart;
	}

	public long getTimeSendFinish() {
		return timeSendFinish;
	}

	public long getTimeGotResult() {
		return timeGotResults;
	}

	// =======================================
	// private methods

	void startRequest() {
		recordDetailedTiming("RUN");
		try {
			// Reuses a connection from setConnection if it is still open, otherwise opens one from
			// the manager. A failed connect skips all writing and leaves srCon null.
			if ((null != srCon) && srCon.getConnection().isOpen() || connect())
			{
				// The header carries the pooled connection's request id, the same id later placed
				// in a Cancel message.
				srCon.setRequestHeader("X-vlrequest", ATR_ClientRequestID + ":" + srCon.getRequestID());
				VHttpConnection vHttp = srCon.getConnection();
				VStreamConnection vCon = vHttp.getVStreamConnection();
				// The stream-level request starts before any multipart bytes are written.
				vCon.startRequest(vHttp.getHttpInteraction().getRequest());
				MPOutputStream out = srCon.getOut();

				recordDetailedTiming("HDRS");
				// start multiparts
				out.writeBoundary();

				// meta element
				String meta = buildMetaElement();
				// The meta part comes first in the body, ahead of the audio part that
				// sendAudioSegment opens.
				out.writeField("meta", "text/xml", meta);

				out.flush();
				recordDetailedTiming("META");
			}
		} catch (Exception e) {
			// Any failure here reports CONNECT_FAILURE and drops the connection.
			fail("startRequest", e);
		}
	}

	/**
	 * Reports CONNECTING, then either CONNECTED or CONNECT_FAILURE; on failure srCon is null and
	 * false is returned.
	 */
	private boolean connect() {
		notifyListeners(RecState.CONNECTING);
		try {
			srCon = srManager.getConnection();
			recordDetailedTiming("OPEN");
		} catch (IOException e) {
				notifyListeners(RecState.CONNECT_FAILURE);
				srCon = null;
				return false;
		}
		notifyListeners(RecState.CONNECTED);
		return true;
	}

	/**
	 * Builds one self-closing Request element of attributes. For example, with empty current text
	 * and only Custom2 set, the text and cursor attributes are left out and Custom2 is the only
	 * custom one. Punctuate is true only when auto punctuation is both supported and enabled.
	 */
	private String buildMetaElement() {
		StringBuffer sb = new StringBuffer();
		sb.append("<Request ");
		sb.append(HttpUtil.genAtr("FieldID", context.getFieldID()));
		sb.append(HttpUtil.genAtr("AppID", softwareMeta.getAppId()));
		sb.append(HttpUtil.genAtr("FieldType", context.getFieldType()));
		sb.append(HttpUtil.genAtr("FieldContext", context.getFieldContext()));

		// text context
		String curText = context.getCurrentText();
		// CurrentText and CursorPosition are sent together, and only when there is text.
		if (curText.length() > 0) {
			sb.append(HttpUtil.genAtr("CurrentText", curText));
			sb.append(HttpUtil.genAtr("CursorPosition", context.getCursorPosition()));
		}

		// custom context
		for (int i = 1; i <= 6; i++) {
			String customValue = context.getCustomParam("Custom" + i);
			if (customValue.length() > 0) {
				sb.append(HttpUtil.genAtr("Custom" + i, customValue));
			}
		}

		// streaming audio
		sb.append(HttpUtil.genAtr("StreamingAudio", "true"));

		// auto punctuate
		sb.append(HttpUtil.genAtr("Punctuate", ClientConfiguration.AUTO_PUNC.isSupported()
				&& CoreSettingsProvider.getBoolean("pref.autopunctuation") ? "true" : "false"));

		// closing meta element
		sb.append("/>");

		return sb.toString();
	}

	/**
	 * Every failure reaches listeners as CONNECT_FAILURE, whichever step failed.
	 */
	private void fail(String method, Exception e) {
		notifyListeners(RecState.CONNECT_FAILURE);
		closeConnection();
	}

	/**
	 * Close errors are swallowed. srCon is always nulled, and the other steps use null as the sign
	 * that no connection is open.
	 */
	private void closeConnection() {
		try {
			srCon.close();
		} catch (Exception e) {
			// ignore
		} finally {
			srCon = null;
		}
	}

	/**
	 * Returns true for a zero-length segment without touching the stream. The first non-empty
	 * segment opens the audio file part and reports SENDING. Each chunk is flushed at once. Any
	 * exception returns false.
	 */
	private boolean sendAudioSegment(AudioSegment chunk) {
		boolean sent = false;
		
		if (null != srCon) {
			try {
				// check for 0 length
				if (0 == chunk.length) {
					sent = true;
				} else {
					if (!startedWritingAudio) {
						startedWritingAudio = true;
						timeSendStart = System.currentTimeMillis();
						srCon.getOut().writeFileFieldHeader("audio", "audio");
						notifyListeners(RecState.SENDING);
					}
					
					MPOutputStream mpOut = srCon.getOut();
					mpOut.write(chunk.audio, chunk.offset, chunk.length);
					mpOut.flush();
					recordDetailedTiming("AUD" + chunk.length);
					// The CRC is updated only after the write succeeds, so the checksum matches
					// the bytes actually sent.
					crc32.update(chunk.audio, chunk.offset, chunk.length);
					sent = true;
				}
			} catch (Exception e) {
			}
		}
		return sent;
	}

	/**
	 * Closes the audio field, appends the checksum part and ends the body. It then marks
	 * requestFinished so that a later cancel goes out as a separate call.
	 */
	private void finishRequest() {
		if (null != srCon) {
			try {
				MPOutputStream mpOut = srCon.getOut();
				mpOut.writeEndFieldValue();

				// checksum
				mpOut.writeBoundary();
				// The checksum is sent as the decimal text of the CRC value.
				mpOut.writeField("checksum", "text/crc32", "" + crc32.getValue());
				mpOut.flush();

				srCon.finishRequest();
				recordDetailedTiming("REQD");

				requestFinished = true;
				timeSendFinish = System.currentTimeMillis();
			} catch (Exception e) {
				fail("finishRequest", e);
			}
		}
	}

	private void receiveResponse() {
		// Copied locally because cancel may null the field from another thread.
		HttpConnectionAdapter con = srCon;
		if ((requestCancelled) || (null == con))
			return;

		VHttpConnection vHttp = con.getConnection();
		VStreamConnection vCon = vHttp.getVStreamConnection();
		vCon.startResponse(vHttp.getHttpInteraction().getResponse());

		if (null != srCon) {
			notifyListeners(RecState.RECEIVING);

			try {
				recordDetailedTiming("RESP");
				InputStream in = srCon.getIn();
				recordDetailedTiming("RESH");

				// Reads the whole reply body, then stores its cookies and decodes it as UTF-8 XML.
				byte[] httpResponse = HttpUtil.readData(in);
				timeGotResults = System.currentTimeMillis();
				
				CookieJar responseCookies = CookieHandler.extractCookies(srCon);
				VLServiceUtil.handleResponseCookies(responseCookies);

				String responseXML = new String(httpResponse, "UTF-8");

				SRRecognitionResponse response = srManager.getResponseParser().parseResponseXml(responseXML);

				// Set before the cancel check, so a cancel arriving from now on has no effect.
				responseReceived = true; // finished

				// A cancel that arrived during parsing suppresses both the result and the GUtt id
				// update.
				if (!isCancelled()) {
					srManager.setLastGuttID(response.getGUttId());
					notifyListeners(response);
					if (null != srCon) {
						srCon.finishResponse();
					}
				}
			} catch (Exception e) {
				fail("receiveResponse", e);
			}
		}
	}

	/**
	 * If the body was already finished, a Cancel element with the request id is scheduled as a
	 * separate service call, at most once. Otherwise the open body is closed in order: the audio
	 * part and checksum if audio started, then a cancel part. The reply is read and discarded, and
	 * any error closes the connection.
	 */
	private void cancelRequest() {
		if (null == srCon)
			return;

		if (requestFinished) {
			if (!sentCancelRequest) {
				SRServerDetails serverDetails = srManager.getServerDetails();
				StringBuffer data = new StringBuffer();
				data.append("<Cancel ");
				data.append(HttpUtil.genAtr(ATR_ClientRequestID, "" + srCon.getRequestID()));
				data.append("/>");

				VLHttpServiceRequest request = VLHttpServiceRequest.createVLRequest("SRCancel", new HttpCallback(), serverDetails.getASRCancelURL(), data.toString());
				request.setClientMeta(clientMeta);
				request.setSoftwareMeta(softwareMeta);
				request.schedule(0, true, false);
				sentCancelRequest = true;
			}
		} else {
			try {
				MPOutputStream mpOut = srCon.getOut();
				if (startedWritingAudio) {
					mpOut.writeEndFieldValue();
					mpOut.writeBoundary();
					mpOut.writeField("checksum", "text/crc32", "" + crc32.getValue());
				}
				mpOut.writeField("cancel", "text/xml", "<cancel/>");
				mpOut.flush();
				srCon.finishRequest();
				requestFinished = true;
				HttpUtil.readData(srCon.getIn());
				srCon.finishResponse();
			} catch (Exception e) {
				closeConnection();
			}
		}
	}

	/**
	 * Runs on the worker thread while holding the listener lock.
	 */
	private void notifyListeners(SRRecognitionResponse result) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				listeners.elementAt(i).resultReceived(result);
			}
		}
	}

	/**
	 * Error states go to requestFailed and all others to stateChanged.
	 */
	private void notifyListeners(RecState state) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				if (state.isError()) {
					listeners.elementAt(i).requestFailed(state);
				} else {
					listeners.elementAt(i).stateChanged(state);
				}
			}
		}

	}

	private boolean isErrorState(int state) {
		return state < 0;
	}
	
	private void recordDetailedTiming(String event) {
	    if (null != timings) {
	        timings.recordAndTimeStampEvent(event);
	    }
	}

	/**
	 * Holds a reference to a region of the caller's buffer until the worker writes it.
	 */
	private static class AudioSegment {
		byte[] audio;

		int offset;

		int length;

		AudioSegment(byte[] audio, int offset, int length) {
			this.audio = audio;
			this.offset = offset;
			this.length = length;
		}
	}
}
