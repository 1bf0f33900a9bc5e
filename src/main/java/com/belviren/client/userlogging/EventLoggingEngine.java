package com.belviren.client.userlogging;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.belviren.client.core.ApplicationAdaptor;
import com.belviren.client.logging.Logger;
import com.belviren.client.userlogging.events.Event;

/**
 * @class EventLoggingEngine
 * 
 * This stores the active event log record.  Events are added through logEvent(),
 * after which the UALService is started to transmit them.  flushEventLogRecord()
 * returns the XML of the current record and replaces it with a new one.
 * 
 * The static variables in the class describe possible action types.
 * 
 *
 */
public class EventLoggingEngine {
	
    private final Logger log = Logger.getLogger(EventLoggingEngine.class);
    protected static EventLoggingEngine instance;
	
	private long startTime;
	
	private EventLogRecord eventLogRecord;
	
	// record size above which the UALService is asked to skip its initial delay
	private static final int RECORD_TRANSMIT_THRESHOLD = 20;
	
	public static final boolean EVENTLOGGING_ENGINE_ENABLED = true;
	
	// action types
	public static final int ACTION_NONE = 0;
	public static final int ACTION_ALT_PHRASE_SELECTED = 101;
	public static final int ACTION_CONTACT_CHANGE = 102;
	public static final int ACTION_NUMBER_CHANGE = 103;
	public static final int ACTION_NOTE_CHANGE = 104;
	public static final int ACTION_UNDO = 105;
	
	private EventLoggingEngine(){
		eventLogRecord = new EventLogRecord();
	}
	
	public void startEventLoggingEngine(){
	}
	
	/**
	 * The single engine is created on first call.
	 */
	public static synchronized EventLoggingEngine getInstance(){
		if (instance == null)
			instance = new EventLoggingEngine();
		return instance;
	}
	
	/**
	 * Get the currently active eventLogRecord object.  Only one log record
	 * is active at any given time.
	 * 
	 * @return The currently active eventLogRecord object
	 */
	public EventLogRecord getEventLogRecord(){
		// A later flush replaces the record, so a reference held from here stops receiving new
		// events.
		return eventLogRecord;
	}
	
	
	/** 
	 * logEvent -- Add a whole event to the log and start the UALService
	 * to transmit it.
	 */
	public synchronized void logEvent(Event e){
		eventLogRecord.addEvent(e);
		transmitIfNecessary();		
	}
	
	public void init(){
		
	}
	
	/**
	 * Start the UALService to transmit the logged events.  If the record holds
	 * more than RECORD_TRANSMIT_THRESHOLD events, the service is told to skip
	 * its initial delay.
	 */
	private synchronized void transmitIfNecessary(){
		Context cxt = getCurrentContext();
		
		// With no application yet, the event stays in the record and is sent after a later
		// logEvent starts the service.
		if (cxt != null){
			Intent startServiceIntent = new Intent(cxt, UALService.class);
			// Strictly greater than 20: the 21st event is the first to set the skip-delay extra.
			// The service is started in both branches.
			if (eventLogRecord.getRecordSize() > RECORD_TRANSMIT_THRESHOLD){
				startServiceIntent.putExtra("com.belviren.client.userlogging.skipInitialDelay", true);
				cxt.startService(startServiceIntent);
			} else{
				cxt.startService(startServiceIntent);
			}
		}
	}
		
	/**
	 * Get an XML representation of the current eventLogRecord object's
	 * contents.  Then set the eventLogRecord variable to a new event log
	 * record.
	 */
	public synchronized String flushEventLogRecord(){
		String xml = eventLogRecord.generateXml();
		// A fresh record replaces the old one rather than clearing it. logEvent and this method
		// both lock the instance, so each event lands either in the returned XML or in the new
		// record.
		eventLogRecord = new EventLogRecord();
		return xml;
	}


	private Context getCurrentContext() {
		Application app = (Application)ApplicationAdaptor.getInstance().getApplication();
		return app != null ? app.getApplicationContext() : null; 
	}
	
}
