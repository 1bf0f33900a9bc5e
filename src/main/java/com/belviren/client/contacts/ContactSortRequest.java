package com.belviren.client.contacts;

import com.belviren.client.mru.MRU;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Scores the contacts fetched for a spoken name and sorts them best first. scoreContacts does the
 * work on the caller's thread; run reports the sorted list to the callback, and marks the request
 * done.
 */
public class ContactSortRequest implements Runnable {

	protected Vector<ContactMatch> matches;
	protected final String query;
	protected final ContactType type;
	protected final int id;
	protected final AsyncContactSorterCallback callback;
	protected volatile boolean keepRunning = true;
	protected boolean notifyStarted = false;

	private final float threshold;
	private final int[] requestedTypes;
	private final MRU mru;

	private volatile Vector<ContactMatch> sortedContacts;
	private volatile ContactMatch bestContact;
	private volatile boolean done = false;

	/**
	 * @param contacts the contacts to score, or null when a subclass fetches them
	 * @param spokenName the name spoken
	 * @param threshold contacts whose name scores more than this below the best one are dropped
	 * @param requestedTypes the address types asked for, or null
	 */
	public ContactSortRequest(Vector<ContactMatch> contacts, String spokenName, float threshold, ContactType type,
			int[] requestedTypes, MRU mru, int id, AsyncContactSorterCallback callback) {
		this.matches = contacts;
		this.query = spokenName;
		this.threshold = threshold;
		this.type = type;
		this.requestedTypes = requestedTypes;
		this.mru = mru;
		this.id = id;
		this.callback = callback;
	}

	public void stopRunning() {
		keepRunning = false;
	}

	public boolean isDone() {
		return done;
	}

	public ContactMatch getBestContact() {
		return bestContact;
	}

	public Vector<ContactMatch> getSortedContacts() {
		return sortedContacts;
	}

	/**
	 * Scores every contact's name against the query and its addresses against the requested types
	 * and the MRU, drops those too far below the best name, and sorts the rest: highest score with
	 * MRU first, then by name.
	 * @param keepUnrelated keep contacts that have no address for the action
	 * @return the best contact, or null when none is left
	 */
	public ContactMatch scoreContacts(boolean keepUnrelated) {
		Vector<ContactMatch> scored = new Vector<ContactMatch>();
		if (matches != null) {
			String[] words = split(query == null ? "" : query.toLowerCase());
			float best = Float.NEGATIVE_INFINITY;
			for (ContactMatch match : matches) {
				if (!keepRunning) {
					return bestContact;
				}
				if (!keepUnrelated && !match.hasData()) {
					continue;
				}
				int nameScore = computeNameScore(match.primaryDisplayName, words);
				if (ContactConstants.USE_OTHER_NAMES) {
					for (String name : match.getExtraNames()) {
						nameScore = Math.max(nameScore, computeNameScore(name, words) + ContactConstants.EXTRA_NAME_SCORE_COST);
					}
				}
				match.computeScores(nameScore, requestedTypes);
				match.computeMRUScoresForData(mru, type);
				match.sortDetails();
				scored.add(match);
				best = Math.max(best, nameScore);
			}
			for (int i = scored.size() - 1; i >= 0; i--) {
				if (scored.get(i).getScore(false) < best - threshold) {
					scored.remove(i);
				}
			}
			Collections.sort(scored, new Comparator<ContactMatch>() {
				public int compare(ContactMatch a, ContactMatch b) {
					int c = Float.compare(b.getScore(true), a.getScore(true));
					if (c == 0 && a.primaryDisplayName != null && b.primaryDisplayName != null) {
						c = a.primaryDisplayName.compareToIgnoreCase(b.primaryDisplayName);
					}
					return c;
				}
			});
		}
		sortedContacts = scored;
		bestContact = scored.isEmpty() ? null : scored.firstElement();
		return bestContact;
	}

	/**
	 * Reports the sorted contacts, unless stopped, and marks the request done.
	 */
	public void run() {
		if (keepRunning && callback != null) {
			if (!notifyStarted) {
				callback.onAsyncSortingStarted(id);
				notifyStarted = true;
			}
			if (sortedContacts == null) {
				scoreContacts(type.keepUnrelatedContacts());
			}
			if (keepRunning) {
				callback.onAsyncSortingUpdated(id, sortedContacts);
				callback.onAsyncSortingFinished(id, sortedContacts);
			}
		}
		done = true;
	}

	/**
	 * Each word of the name takes its best unused query word: a full word scores more than a
	 * prefix, and more again when both are first or both are not first. A name word no query word
	 * fits and a query word left unused each cost a point. "dan" against "Dana Scully" gives 10 - 1.
	 */
	static int computeNameScore(String name, String[] words) {
		if (name == null) {
			return 0;
		}
		int score = 0;
		boolean[] used = new boolean[words.length];
		String[] nameWords = split(name.toLowerCase());
		for (int j = 0; j < nameWords.length; j++) {
			int bestScore = 0;
			int bestIndex = -1;
			for (int i = 0; i < words.length; i++) {
				if (used[i]) {
					continue;
				}
				boolean samePosition = (i == 0) == (j == 0);
				int s = 0;
				if (nameWords[j].equals(words[i])) {
					s = samePosition ? ContactConstants.SEARCH_SCORE_FULL_MATCH_CORRECT_POS : ContactConstants.SEARCH_SCORE_FULL_MATCH_WRONG_POS;
				} else if (nameWords[j].startsWith(words[i])) {
					s = samePosition ? ContactConstants.SEARCH_SCORE_PARTIAL_MATCH_CORRECT_POS : ContactConstants.SEARCH_SCORE_PARTIAL_MATCH_WRONG_POS;
				}
				if (s > bestScore) {
					bestScore = s;
					bestIndex = i;
				}
			}
			if (bestIndex >= 0) {
				score += bestScore;
				used[bestIndex] = true;
			} else {
				score += ContactConstants.SEARCH_SCORE_EXTRA_WORD_COST;
			}
		}
		for (boolean u : used) {
			if (!u) {
				score += ContactConstants.SEARCH_SCORE_MISSING_WORD_COST;
			}
		}
		return score;
	}

	private static String[] split(String s) {
		Vector<String> words = new Vector<String>();
		for (String w : s.split("[\\s,&/+.]+")) {
			if (w.length() > 0) {
				words.add(w);
			}
		}
		return words.toArray(new String[words.size()]);
	}
}
