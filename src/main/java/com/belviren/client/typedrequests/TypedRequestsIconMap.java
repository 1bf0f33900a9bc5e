/*
 * Resolves the icon URI for a suggestion from its parse type, a string of the form prefix:subtype.
 * The constructor reads the paired table into localImageMap, keyed by both the full type and its
 * prefix. getIcon tries an already-resolved URI first, then the full type, then the prefix, and
 * finally falls back to ICON_DEFAULT.
 */
package com.belviren.client.typedrequests;

import com.belviren.client.typedrequests.provider.Suggestion;
import com.belviren.client.util.StringUtils;

import java.util.Hashtable;

public class TypedRequestsIconMap {

    /**
     * Every icon constant below starts with ICON_ROOT, and several constants share one URI, such
     * as ICON_WEB and ICON_WEB_SEARCH.
     */
    public static final String ICON_ROOT = "android.resource://com.belviren.client/";

    /**
     * Used by both carhome:open and carmode:start.
     */
    public static final String ICON_CAR_MODE = "android.resource://com.belviren.client/2130837726";

    public static final String ICON_CALL = "android.resource://com.belviren.client/2130837505";
    public static final String ICON_HELP = "android.resource://com.belviren.client/2130837507";
    public static final String ICON_HOTEL = "android.resource://com.belviren.client/2130837508";
    public static final String ICON_LOCAL_SEARCH = "android.resource://com.belviren.client/2130837509";
    public static final String ICON_MAP = "android.resource://com.belviren.client/2130837510";
    public static final String ICON_MOVIE_TICKETS = "android.resource://com.belviren.client/2130837511";
    public static final String ICON_NAVIGATE = "android.resource://com.belviren.client/2130837513";
    public static final String ICON_QUESTIONS = "android.resource://com.belviren.client/2130837514";
    public static final String ICON_REPLY = "android.resource://com.belviren.client/2130837515";
    public static final String ICON_SMS = "android.resource://com.belviren.client/2130837518";
    
    public static final String ICON_WEB = "android.resource://com.belviren.client/2130837517";
    public static final String ICON_WEB_SEARCH = "android.resource://com.belviren.client/2130837517";
    
    public static final String ICON_EMAIL = "android.resource://com.belviren.client/2130837506";
    public static final String ICON_CONTACT_NO_PIC = "android.resource://com.belviren.client/2130837801";
    
    /**
     * Returned for anything unresolved, and also the table entry for unknown:def.
     */
    public static final String ICON_DEFAULT = "android.resource://com.belviren.client/2130837840";    
    
    public static final String ICON_SOCIAL = "android.resource://com.belviren.client/2130837519";    
    /**
     * Twitter, Facebook and Foursquare all resolve to the same URI as ICON_SOCIAL.
     */
    public static final String ICON_TWITTER = "android.resource://com.belviren.client/2130837519";
    public static final String ICON_FACEBOOK = "android.resource://com.belviren.client/2130837519";
    public static final String ICON_FOURSQUARE = "android.resource://com.belviren.client/2130837519";
    
    public static final String ICON_SAFEREADER_ON = "android.resource://com.belviren.client/2130837520";  
	public static final String ICON_SAFEREADER_OFF = "android.resource://com.belviren.client/2130837521";
	/**
	 * Holds the same URI as ICON_SAFEREADER_ON.
	 */
	public static final String ICON_SAFEREADER = "android.resource://com.belviren.client/2130837520"; 
	
	public static final String ICON_WEATHER = "android.resource://com.belviren.client/2130837522";

	
	// Pairs of parse type and icon; an empty icon means no local icon for that type.
	private static final String parseTypeMap[] = {
	    "adr:open",					"",
	    "alarm:open",				"",
	    "androidmkt:open",			"",
	    "biztagging:def",           ICON_LOCAL_SEARCH,
	    "bmaps:open",               "",
	    "brickbreaker:open",        "",
	    "browser:open",				"",
	    "calc:open",				"",
	    "calllog:open",				"",
	    "cal:open",				    "",
	    "camcorder:open",			"",
	    "camera:open",				"",
	    "carhome:open",				ICON_CAR_MODE,
	    "carmode:start",            ICON_CAR_MODE,
	    "clock:open",				"",
	    "date:current",			    ICON_QUESTIONS,
	    "dial:biz",					ICON_CALL,
	    "dial:contact",				ICON_CALL,
	    "dial:def",					ICON_CALL,
	    "dialer:open",				ICON_CALL,
	    "email:def",				ICON_EMAIL,
	    "email:open",				ICON_EMAIL,
	    "facebook:open",            ICON_SOCIAL,
	    "facebook:status",          ICON_SOCIAL,
	    "familymap:open",			"",
	    "files:open",				"",
	    "foursquare:checkin",       ICON_FOURSQUARE,
	    "foursquare:friends",       ICON_FOURSQUARE,
	    "foursquare:shout",         ICON_FOURSQUARE,
	    "game:open",                "",
	    "gmail:open",				"",
	    "gmaps:open",				"",
	    "goggles:open",				"",
	    "gtalk:open",               "",
	    "hotel:def",				ICON_HOTEL,
	    "im:open",                  "",
	    "localsearch:cat",			ICON_LOCAL_SEARCH,
	    "localsearch:def",			ICON_LOCAL_SEARCH,
	    "location:current",			ICON_QUESTIONS,
	    "map:def",					ICON_MAP,
	    "maps:open",				"",
	    "media:open",				"",
	    "memo:open",				"",
	    "messenger:open",			"",
	    "movie:tickets",			ICON_MOVIE_TICKETS,
	    "msg:reply",				ICON_REPLY,
	    "msgs:open",				"",
	    "music:open",				"",
	    "musicstore:open",			"",
	    "name:only",				ICON_CONTACT_NO_PIC,
	    "nav:def",			        ICON_NAVIGATE,
	    "nav:open",				    "",
	    "news:open",				"",
	    "opera:open",				"",
	    "options:open",				"",
	    "pandora:open",				"",
	    "phoneportal:open",			"",
	    "podcast:open",     		"",
	    "question:def",		        ICON_QUESTIONS,
	    "radio:open",               "",
	    "readback:disable",			ICON_SAFEREADER_OFF,
	    "readback:enable",			ICON_SAFEREADER_ON,
	    "readback:open",            ICON_SAFEREADER,
	    "sms:def",			        ICON_SMS,
	    "sms:open",				    "",
	    "social:def",               ICON_SOCIAL,
	    "sync:open",				"",
	    "task:open",		        "",
	    "tellafriend:def",		    ICON_SOCIAL,
	    "time:current",		        ICON_QUESTIONS,
	    "twitter:def",              ICON_SOCIAL,
	    "unknown:def",				ICON_DEFAULT,
	    "viigo:open",               "",
	    "belviren:open",              "",
	    "voicesearch:open",			"",
	    "vrecorder:open",           "",
	    "wcis:def",         		ICON_HELP,
	    "weather:lookup",		    ICON_WEATHER,
	    "weather:open",		        ICON_WEATHER,
	    "web:url",			        ICON_WEB,
	    "wsearch:def",				ICON_WEB_SEARCH,
	    "wsearch:google",			ICON_WEB_SEARCH,
	    "wsearch:yahoo",			ICON_WEB_SEARCH,
	    "youtube:open",             "",
	    "ypmobile:open",		    "",
	};

	/**
	 * Filled once in the constructor and only read afterward. Hashtable rejects null keys, which
	 * getIcon avoids by checking for blank input first.
	 */
	private final Hashtable<String, String> localImageMap;

	public TypedRequestsIconMap() {
		localImageMap = new Hashtable<String, String>();
		// Steps by two because the table alternates type and icon; a table with an odd length
		// would make i + 1 run past the end.
		for (int i = 0; i < parseTypeMap.length; i += 2) {
			final String[] parseTypes = parseTypeMap[i].split(":");
			final String icon = parseTypeMap[i + 1];
			// Entries with an empty icon are not stored at all, so such a type falls back to its
			// prefix. For the prefix key the last listed entry wins: dial:biz, dial:contact and
			// dial:def all leave "dial" at ICON_CALL, while readback:disable, enable and open
			// leave "readback" mapped to ICON_SAFEREADER.
			if (icon.length() > 0) {
				localImageMap.put(parseTypeMap[i], icon);
				localImageMap.put(parseTypes[0], icon);
			} else if ("open".equals(parseTypes[1])) {
			}
		}
	}

	/**
	 * Delegates to the string lookup with the suggestion's parse type.
	 */
	public String getIcon(final Suggestion s) {
		return getIcon(s.getParseType());
	}

	/**
	 * Example: "sms:open" has no entry of its own because its icon is empty, so the prefix "sms",
	 * set by sms:def, gives ICON_SMS. "gmail:open" matches neither key and gets ICON_DEFAULT, as
	 * do null and blank input.
	 */
	public String getIcon(String image) {
		// See if provided image is already an android icon id... if so,
		// return it rather than trying to resolve it.
		if (!StringUtils.isNullOrWhiteSpace(image)) {
		  // Strings that are already content or resource URIs pass through unchanged, so callers
		  // may hand in a ready icon.
		  if (image.startsWith("content://") || image.startsWith("android.resource://")) return image;
			if (localImageMap.containsKey(image)) {
				image = localImageMap.get(image);
				return image;
			}
			// With no colon, split returns the whole string, so the prefix check repeats the
			// full-key check and falls through to the default.
			final String[] parseType = image.split(":");

			if (localImageMap.containsKey(parseType[0])) {
				image = localImageMap.get(parseType[0]);
				return image;
			}
		}
		// Reached for null or whitespace input, and for any type whose full form and prefix both
		// miss.
		image = ICON_DEFAULT;
		return image;
	}

}
