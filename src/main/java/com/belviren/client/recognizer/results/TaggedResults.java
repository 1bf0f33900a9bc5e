package com.belviren.client.recognizer.results;

/**
 * The result of one utterance: its words and how the server parsed them.
 */
public class TaggedResults {

	private final String guttId;

	private final RecResults uttResults = new RecResults();

	private ParseGroup parseGroup;

	TaggedResults(String guttId) {
		this.guttId = guttId;
	}

	public String getGUttID() {
		return guttId;
	}

	public RecResults getUttResults() {
		return uttResults;
	}

	/**
	 * @return the parse group, or null if the server sent no parse
	 */
	public ParseGroup getParseGroup() {
		return parseGroup;
	}

	void setParseGroup(ParseGroup parseGroup) {
		this.parseGroup = parseGroup;
	}

	/**
	 * @return the parse type, or null if the server sent no parse
	 */
	public String getParseType() {
		return parseGroup == null ? null : parseGroup.getType();
	}

	/**
	 * @return whether no word was recognised
	 */
	public boolean isEmpty() {
		return uttResults.iNumWords == 0;
	}
}
