/*
 * Buffers log messages into one string and posts it to a fixed logging URL as a single scheduled
 * request, then empties the buffer.
 */
package com.belviren.client.core.util;

import com.belviren.client.core.http.BaseHttpCallback;
import com.belviren.client.core.logging.Logger;
import com.belviren.client.core.vlservice.VLHttpServiceRequest;

public class LogServer
{
    private static final Logger log = Logger.getLogger(LogServer.class);
    
    public static final String LOGGING_SERVER_URL = "http://logs.example/service/log";

    private String m_StringToLog = null;

    public void addToLogString(String newString)
    {
        log.info("LogString: " + newString);
        if (m_StringToLog != null)
        {
            // Entries are joined with a pipe, so adding "a" then "b" yields "a|b".
            m_StringToLog = m_StringToLog + '|' + newString;
        }
        else
        {
            m_StringToLog = newString;
        }
    }

    public void sendToServer()
    {
        log.info("sending to log server " + m_StringToLog);
        // Nothing is sent when no entry was added since the last send.
        if (m_StringToLog != null)
        {
            try
            {
                VLHttpServiceRequest request = VLHttpServiceRequest
                        .createVLRequest("log", new BaseHttpCallback(), LOGGING_SERVER_URL, m_StringToLog);

                request.setMaxRetry(2);
                request.schedule(1000, false, false);

            }
            catch(Exception e) {}
            // Any exception from building or scheduling the request is swallowed, and the buffer
            // is cleared either way.
            m_StringToLog = null;
        }
    }
}
