package com.belviren.client.recognizer;

import java.util.Vector;

/**
 * Named values about one utterance (its GUttId) for the statistics service: the timings of a
 * recognition or the text the user accepted.
 */
public class SRStatistics {

	public static final int TYPE_REC_TIMING = 1;

	public static final int TYPE_ACCEPTED_TEXT = 2;

	public static final String STAT_ACCEPTED_TEXT = "AcceptedText";

	final String guttId;

	final int type;

	/** name, value pairs in the order added */
	final Vector<String[]> stats = new Vector<String[]>();

	public SRStatistics(String guttId, int type) {
		this.guttId = guttId;
		this.type = type;
	}

	public void addStatistic(String name, String value) {
		stats.addElement(new String[] { name, value });
	}
}
