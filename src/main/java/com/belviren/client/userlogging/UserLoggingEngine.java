package com.belviren.client.userlogging;

import com.belviren.client.userlogging.events.PageViewEvent;

import java.util.HashMap;
import java.util.Vector;

/**
 * Records what the user sees and does: help pages viewed, errors shown, and for each landing
 * page its views, the actions taken from it and the times it was left without one. The counts
 * gather in a UserLogRecord.
 */
public class UserLoggingEngine {

	private static UserLoggingEngine instance;

	private final UserLogRecord userLogRecord = new UserLogRecord();

	/** The record of each landing page's latest view, which its actions and cancels count on. */
	private final HashMap<String, UserLogRecord.LandingPageRecord> currentLandingPages =
		new HashMap<String, UserLogRecord.LandingPageRecord>();

	/** When each landing page was last viewed, in ms. */
	private final HashMap<String, Long> viewTimes = new HashMap<String, Long>();

	private UserLoggingEngine() {
	}

	public static synchronized UserLoggingEngine getInstance() {
		if (instance == null)
			instance = new UserLoggingEngine();
		return instance;
	}

	public synchronized void helpPageViewed(String pageId) {
		userLogRecord.getHelpPageRecord(pageId).pageViewed();
	}

	public synchronized void errorDisplayed(String errorId, String errorText) {
		userLogRecord.getErrorRecord(errorId).errorDisplayed();
	}

	public synchronized void landingPageViewed(String pageId) {
		UserLogRecord.LandingPageRecord rec = userLogRecord.getLandingPageRecord(pageId);
		rec.pageViewed();
		currentLandingPages.put(pageId, rec);
		viewTimes.put(pageId, System.currentTimeMillis());
		PageViewEvent.logPageViewEvent(pageId);
	}

	public void landingPageAction(String pageId, Vector fieldRecords) {
		landingPageAction(pageId, fieldRecords, false);
	}

	/**
	 * An action was taken from the page, with the usage counts of its text fields (or null).
	 * When the user took it (not autoAction, such as a countdown running out), the time from the
	 * page's view to the action counts as its launch time.
	 */
	public synchronized void landingPageAction(String pageId, Vector fieldRecords, boolean autoAction) {
		UserLogRecord.LandingPageRecord rec = getCurrentLandingPage(pageId);
		rec.actionClicked(fieldRecords);
		Long viewed = viewTimes.remove(pageId);
		if (!autoAction && viewed != null) {
			rec.addLaunchTime(System.currentTimeMillis() - viewed.longValue());
		}
	}

	/** The page was left without an action, with the usage counts of its text fields (or null). */
	public synchronized void landingPageCanceled(String pageId, Vector fieldRecords) {
		getCurrentLandingPage(pageId).backClicked(fieldRecords);
		viewTimes.remove(pageId);
	}

	private UserLogRecord.LandingPageRecord getCurrentLandingPage(String pageId) {
		UserLogRecord.LandingPageRecord rec = currentLandingPages.get(pageId);
		if (rec == null) {
			rec = userLogRecord.getLandingPageRecord(pageId);
			currentLandingPages.put(pageId, rec);
		}
		return rec;
	}
}
