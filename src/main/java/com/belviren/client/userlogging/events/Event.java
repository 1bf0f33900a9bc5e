/*
 * Builds the XML record of one user-logging event. The record is a ReqEvent element whose
 * attributes carry the type, the subtype, the creation time and the optional ids and location, and
 * it wraps a Payload element. The constructor stamps the time and, when the location preference is
 * on, reads cell tower info. generateXML calls a fixed sequence of hooks that all write into one
 * shared StringBuffer, so a subclass can override one piece, such as the payload body, and keep
 * the envelope unchanged.
 */
package com.belviren.client.userlogging.events;

import com.belviren.client.location.LocationUtils;
import com.belviren.client.settings.util.CoreSettingsProvider;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Event {

  private final static String ATTRIBUTE_EVENT_TYPE = "EventType";
  private final static String ATTRIBUTE_EVENT_SUBTYPE = "EventSubtype";
  private final static String ATTRIBUTE_OCCURRED = "Occurred";
  private final static String ATTRIBUTE_GUTT_ID = "GUttId";
  private final static String ATTRIBUTE_CONTENT_ID = "ContentId";
  private final static String ATTRIBUTE_LOCATION = "Location";

  private final String type, subtype;
  /**
   * Set once in the constructor, so the Occurred attribute shows when the event was created, not
   * when its XML was generated.
   */
  private final Date occured;
  private String payload, location, guttID, contentID;

  public Event(String type, String subtype) {
    this.type = type;
    this.subtype = subtype;
    this.occured = new Date();

    // Location is captured once here. A later call refreshes it only while the preference is on;
    // when the preference is off, any earlier value is kept.
    setLocation();
  }

  public void setPayload(String payload) {
    this.payload = payload;
  }

  public String getPayload() {
    return this.payload;
  }

  public void setLocation() {
    // With the preference off, a fresh event keeps a null location, so no Location attribute is
    // written.
    if (CoreSettingsProvider.getBoolean("pref.location.awareness")) {
      this.location = LocationUtils.getCellTowerInfo();
    }
  }

  public void generateEventXMLHeader(StringBuffer sb) {
    sb.append("<ReqEvent");

    sb.append(" ").append(ATTRIBUTE_EVENT_TYPE).append("=\"").append(this.type).append("\"");
    sb.append(" ").append(ATTRIBUTE_EVENT_SUBTYPE).append("=\"").append(subtype).append("\"");

    // Formats in the default time zone on a 24-hour clock, with no milliseconds or zone offset. A
    // new formatter on each call means no formatter state is shared between calls.
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    sb.append(" ").append(ATTRIBUTE_OCCURRED).append("=\"").append(df.format(occured)).append("\"");

    // Each optional attribute is left out entirely when its value is null or empty.
    if ((guttID != null) && (guttID.length() > 0)) {
      sb.append(" ").append(ATTRIBUTE_GUTT_ID).append("=\"").append(guttID).append("\"");
    }

    if ((contentID != null) && (contentID.length() > 0)) {
      sb.append(" ").append(ATTRIBUTE_CONTENT_ID).append("=\"").append(contentID).append("\"");
    }

    if ((location != null) && (location.length() > 0)) {
      sb.append(" ").append(ATTRIBUTE_LOCATION).append("=\"").append(location).append("\"");
    }

    // Only closes the opening tag; generateEventXMLFooter must be called later to end the element.
    sb.append(">");
  }

  public void generateEventXMLFooter(StringBuffer sb) {
    sb.append("</ReqEvent>");
  }

  public void generatePayloadXMLHeader(StringBuffer sb) {
    sb.append("<Payload>");

  }

  public void generatePayloadXMLFooter(StringBuffer sb) {
    sb.append("</Payload>");
  }

  public void generatePayloadXML(StringBuffer sb) {
    sb.append(getPayload());
  }

  /**
   * The order is fixed, giving <ReqEvent ...><Payload>body</Payload></ReqEvent>; swapping any two
   * calls would produce badly nested XML.
   */
  public String generateXML() {
    StringBuffer sb = new StringBuffer();

    generateEventXMLHeader(sb);
    generatePayloadXMLHeader(sb);
    generatePayloadXML(sb);
    generatePayloadXMLFooter(sb);
    generateEventXMLFooter(sb);

    return sb.toString();
  }

  @Override
  public String toString() {
    // super.toString() adds the class name and identity hash in front of the XML.
    return super.toString() + " " + generateXML();
  }
}
