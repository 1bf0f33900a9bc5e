/*
 * Gathers log messages in memory, joined by "|", and posts the whole string to the logging server
 * in one request. sendToServer schedules that request after a one-second delay with at most two
 * retries. It then clears the buffer, so the next addToLogString call starts a new batch.
 */
package com.belviren.client.util;

import com.belviren.client.http.HttpCallback;
import com.belviren.client.logging.Logger;
import com.belviren.client.vlservice.VLHttpServiceRequest;

public class LogServer {
	private static final Logger log = Logger.getLogger(LogServer.class);
	
	private String m_StringToLog = null; 
	public static final String LOGGING_SERVER_URL = "http://logs.speechclient.example/app/log";

	public void addToLogString(String newString)
	{		 
		log.info("LogString: " + newString);
		if (m_StringToLog != null) {
			m_StringToLog += "|" + newString;
		} else {
			m_StringToLog = newString;
		}
	}
	
	public void sendToServer()
	{
		log.info("sending to log server " + m_StringToLog);
		if (m_StringToLog != null) {
			try {
				VLHttpServiceRequest request = VLHttpServiceRequest.createVLRequest("log", new HttpCallback(), LOGGING_SERVER_URL, m_StringToLog);
				request.setMaxRetry(2);
				request.schedule(1000,false,false);
			} catch (Exception e) {	// Ignore all exceptions in this method
			}
			// The buffer is cleared even if creating or scheduling the request threw, so those
			// messages are dropped.
			m_StringToLog = null;
		}
	}
}
