package com.belviren.client;

import com.belviren.client.settings.Settings;

/**
 * The program's features, each answering whether it is offered in the current recognition
 * language: the local-search family, answers and the social networks have US English servers
 * only; the rest work in every language. The answer follows a language change.
 */
public enum ClientConfiguration {
	MESSAGING(),
	VOICE_DIAL(),
	WEB_SEARCH(),
	OPEN_APP(),
	MAPS(),
	SAFEREADER(),
	IN_CAR(),
	ACTION_BAR(),
	AUTO_PUNC(),
	LOCAL_SEARCH("en-US"),
	RESTAURANTS("en-US"),
	TAXIS("en-US"),
	HOTELS("en-US"),
	MOVIES("en-US"),
	ANSWERS("en-US"),
	SOCIAL("en-US"),
	FOURSQUARE("en-US");

	/** The languages the feature is offered in; none means all. */
	private final String[] languages;

	ClientConfiguration(String... languages) {
		this.languages = languages;
	}

	public boolean isSupported() {
		if (languages.length == 0) {
			return true;
		}
		String current = Settings.getLanguage();
		for (String language : languages) {
			if (language.equalsIgnoreCase(current)) {
				return true;
			}
		}
		return false;
	}
}
