/*
 * Logs a page view as a user-activity event whose payload is a single empty page element carrying
 * the page id.
 */
package com.belviren.client.userlogging.events;

import com.belviren.client.userlogging.EventLoggingEngine;

public class PageViewEvent extends Event {

  public PageViewEvent(String pageId) {
    super("user-activity", "landing-page-viewed");
    setPayload("<page id=\"" + pageId + "\"/>");
  }

  public static void logPageViewEvent(String pageId) {
    EventLoggingEngine.getInstance().logEvent(new PageViewEvent(pageId));
  }
}
