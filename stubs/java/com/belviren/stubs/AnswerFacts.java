package com.belviren.stubs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The facts the recognition stand-in (RecognitionServerStub) answers questions from, not a
 * stand-in itself: the blocks of stubs/resources/answers/facts.txt, each a Question, an Answer
 * (with the variables {time}, {date} and {day} the program fills in) and a URL. A question finds
 * the fact whose question has the same words, but for the small words every question has.
 */
public class AnswerFacts {

	private static final Set<String> SMALL_WORDS = new HashSet<String>(Arrays.asList("what", "what's", "who", "who's",
			"where", "where's", "when", "why", "how", "which", "is", "are", "was", "were", "do", "does", "did", "the", "a",
			"an", "of", "in", "on", "to", "it", "it's", "me", "tell"));

	private static List<Map<String, String>> facts;

	/** The fact the question asks for, or null. */
	public static synchronized Map<String, String> find(String question) {
		try {
			if (facts == null) {
				facts = LoopbackServer.readBlocks("/answers/facts.txt");
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Set<String> words = words(question);
		for (Map<String, String> fact : facts) {
			if (!words.isEmpty() && words.equals(words(fact.get("Question")))) {
				return fact;
			}
		}
		return null;
	}

	private static Set<String> words(String s) {
		Set<String> words = new HashSet<String>();
		for (String w : s.toLowerCase().split("[^\\p{L}\\p{N}']+")) {
			if (w.length() > 0 && !SMALL_WORDS.contains(w)) {
				words.add(w);
			}
		}
		return words;
	}
}
