package com.belviren.client.recognizer.results;

/**
 * How the server understood an utterance: the parse type ("domain:sub", e.g. "dial:def") and its
 * confidence, 0 to 100.
 */
public class ParseGroup {

	private final String type;

	private final int confidence;

	ParseGroup(String type, int confidence) {
		this.type = type;
		this.confidence = confidence;
	}

	public String getType() {
		return type;
	}

	public int getConfidence() {
		return confidence;
	}
}
