/*
 * Sends named client actions with their data to the local-search server URL as small XML requests,
 * and resends them on failure. sendInfoActivityRequest starts a chain with the full retry budget.
 * Each send rebuilds the XML body with the current time, wraps it in a service request whose
 * callback carries the action, the data and the remaining retries, and schedules it. When a
 * response is not a 200 whose body contains the OK status element, the callback sends again with
 * one fewer retry, until the count reaches zero.
 */
package com.belviren.client.vvs;

import com.belviren.client.http.HttpCallback;
import com.belviren.client.http.HttpRequest;
import com.belviren.client.http.HttpResponse;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.vlservice.VLHttpServiceRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LaunchExternalInfoActivityRequestManager {

    public static final String ACTION_IN_APP_PURCHASE = "InAppPurchase";
    public static final String ACTION_DISPLAY_AD_SHOWN = "DisplayAdShown";
    public static final String ACTION_DISPLAY_AD_CLICKED = "DisplayAdClicked";

    /**
     * Initial retry budget: a first send with 10 allows at most 10 resends, so 11 requests in all,
     * with counts 10 down to 0.
     */
    static final int INFO_ACTIVITY_MAX_RETRYS = 10;
    /**
     * 20 000 ms, passed to schedule for every send, including the first.
     */
    static final int INFO_ACTIVITY_RETRY_DELAY_MS = 20 * 1000;

    HttpRequest m_currentRequest = null;

    String m_url;

    SimpleDateFormat m_dateFormat;

    public LaunchExternalInfoActivityRequestManager() {
        // Timestamps use the device's default time zone and locale, and the output carries no
        // zone.
        m_dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The URL string is captured once here, so later changes to the server details do not
        // reach this instance.
        m_url = SRServerDetails.getLocalSearchURL().toString();
    }

    public void sendInfoActivityRequest(String action, String actionData) {
        sendLaunchExternalInfoActivityRequest(action, actionData, INFO_ACTIVITY_MAX_RETRYS);
    }

    /**
     * retryCnt is the number of resends still allowed after this one. The body is rebuilt on each
     * call, so every resend carries a fresh ActionTime.
     */
    public void sendLaunchExternalInfoActivityRequest(String action, String actionData,
            int retryCnt) {
        StringBuffer sb = new StringBuffer(200);
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<LaunchExternalInfoActivityRequest>");
        sb.append("<Action>");
        sb.append(action);
        sb.append("</Action> ");
        sb.append("<ActionData>");
        sb.append(actionData);
        sb.append("</ActionData> ");
        addActionTime(sb);
        sb.append("</LaunchExternalInfoActivityRequest>");

        // The task name is "InfoActivityRequest-" plus the action, for example
        // "InfoActivityRequest-DisplayAdShown".
        VLHttpServiceRequest vlHttpServiceRequest = VLHttpServiceRequest.createVLRequest(
                "InfoActivityRequest-" + action,
                new InfoActivityHTTPHandler(action, actionData, retryCnt), m_url, sb.toString());
        vlHttpServiceRequest.schedule(INFO_ACTIVITY_RETRY_DELAY_MS, true, true);
    }

    /**
     * Cancels and forgets the tracked request, and does nothing when no request is tracked.
     */
    void cancelCurrentRequest() {
        if (m_currentRequest != null) {
            m_currentRequest.cancel();
            m_currentRequest = null;
        }
    }

    void addActionTime(StringBuffer sb) {
        sb.append("<ActionTime>");
        sb.append(m_dateFormat.format(new Date()));
        sb.append("</ActionTime>");
    }

    /**
     * Returns the text between the first occurrence of name and the next ';', or null if either is
     * absent. For xml "a=1;b=2;" and name "b=", start is 4+2=6 and end is 7, which gives "2".
     */
    String getStringValue(String xml, String name) {
        int nameLen = name.length();

        String value = null;
        int start = xml.indexOf(name);

        if (start >= 0) {
            start += nameLen;
            int end = xml.indexOf(';', start);
            if (end >= 0)
                value = xml.substring(start, end);
        }
        return value;
    }

    private class InfoActivityHTTPHandler extends HttpCallback {
        String m_actionType;
        String m_actionData;
        int m_retryNum;

        public InfoActivityHTTPHandler(String actionType, String actionData, int retryNum) {

            m_actionType = actionType;
            m_actionData = actionData;
            m_retryNum = retryNum;
        }

        /**
         * Success needs both status 200 and the exact OK element in the body; anything else uses
         * up one retry. Only responses delivered to this method are checked.
         */
        public void onResponse(HttpRequest http, HttpResponse response) {
            boolean success = false;
            int responseCode = response.responseCode;
            if (responseCode == 200) {
                String str = response.getDataAsString();
                if (str.indexOf("<InfoActivityResponse Status=\"OK\"/>") != -1)
                    success = true;
            }
            // retry if bad
            if (!success && m_retryNum > 0) {
                // The count is decremented on this handler's own field, and the resend creates a
                // new handler that holds the reduced count.
                --m_retryNum;
                sendLaunchExternalInfoActivityRequest(m_actionType, m_actionData, m_retryNum);
            }
        }
    }

}
