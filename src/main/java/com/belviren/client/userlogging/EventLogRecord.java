package com.belviren.client.userlogging;

import com.belviren.client.logging.Logger;
import com.belviren.client.userlogging.events.Event;

import java.util.Vector;

/**
 * @class EventLogRecord
 * 
 * This contains the events to be included in a EventLogRequest XML.  Events 
 * can be added through addEvent() and when the transmitter service is ready
 * to send the statistics, it should call generateXml() to get the XML document
 * that encapsulates these events.  
 * 
 * After an event record has been flushed, a new one is allocated 
 * so that the generated XML String can be used to create a request without
 * the EventLoggingEngine changing the flushed data.
 *
 */
public class EventLogRecord {

    @SuppressWarnings("unused")
    private static final Logger log = Logger.getLogger(EventLogRecord.class);
    
    /**
     * Events are kept and emitted in the order they were added.
     */
    private Vector<Event> events = new Vector<Event>();
    
    public void addEvent(Event event){
    	events.add(event);
    }
    
    int getRecordSize(){
    	return events.size();
    }
    
    /**
     * Empties this record in place. By contrast, flushEventLogRecord swaps in a new record.
     */
    void clearStatistics(){
    	events.removeAllElements();
    }
    
    /**
     * For each event in events, generate an XML Elements document.
     * 
     */
    public String generateXml(){
    	
    	StringBuffer sb = new StringBuffer();
        // An empty record still yields the wrapper elements with an empty ReqEvents.
        sb.append("<EventLogRequest>");
        sb.append("<ReqEvents>");

        for(Event e : events){
        	sb.append(e.generateXML());
        }
        
        sb.append("</ReqEvents>");
        sb.append("</EventLogRequest>");
        return sb.toString();
    }

}
