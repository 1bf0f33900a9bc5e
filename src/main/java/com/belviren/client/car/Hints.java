/*
 * Supplies random example voice prompts drawn from four string arrays in the application
 * resources. The arrays are loaded into a static table when the class is initialised and can be
 * reloaded with rebuildHints. Examples are either converted from HTML to plain text or kept as
 * spanned text paired with a category icon. The INDEX_ constants must match the table's row order,
 * and each call creates its own Random.
 */
package com.belviren.client.car;

import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;

import java.util.Random;

public class Hints {
	/**
	 * Resolved during class initialisation, so the application instance must exist before Hints is
	 * first touched.
	 */
	private final static Resources res = BelvirenApplication.getInstance().getResources();
	
	private static String[][] promptExamples;
	
	static{
		rebuildHints();
	}
	
	public static void rebuildHints() {
		// Row order defines the categories: 0 text, 1 call, 2 navigation, 3 reply, matching
		// INDEX_SMS through INDEX_SR.
		promptExamples =
			new String[][]{
				res.getStringArray(R.array.hint_xml_text),
				res.getStringArray(R.array.hint_xml_call),
				res.getStringArray(R.array.hint_xml_nav),
				res.getStringArray(R.array.hint_xml_reply)
				};
	}
	
	private static String getRandomHint(String[] collection) {
		Random r = new Random();
		return Html.fromHtml(collection[Math.abs(r.nextInt()) % collection.length]).toString();
	}
	
	public static String getRandomHint() {
		Random r = new Random();
		// An empty string array would make the modulo divide by zero and throw
		// ArithmeticException.
		int type = Math.abs(r.nextInt()) % promptExamples.length;
		String[] collection = promptExamples[type];
		return Html.fromHtml(collection[Math.abs(r.nextInt()) % collection.length]).toString();
	}

	/**
	 * type must be one of the INDEX_ constants, 0 to 3; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getRandomHintForType(int type) {
		Random r = new Random();
		String[] collection = promptExamples[type];
		return Html.fromHtml(collection[Math.abs(r.nextInt()) % collection.length]).toString();
	}
	
	public static class PromptExample{
		public final CharSequence example;
		public final int icon;
		
		private PromptExample(CharSequence example, int icon) {
			this.example = example;
			this.icon = icon;
		}
	}
	
	public static final int INDEX_SMS = 0;
	public static final int INDEX_DIAL = 1;
	public static final int INDEX_NAV = 2;
	public static final int INDEX_SR = 3;
	
	/**
	 * Returns two examples from adjacent categories, each paired with that category's icon; the
	 * local res shadows the static Resources field and holds a drawable ID.
	 */
	public static PromptExample[] getRandomPromptExamples() {
		PromptExample[] exs = new PromptExample[2];
		Random r = new Random();
		int typeIndex = Math.abs(r.nextInt()) % promptExamples.length;
		String[] collection = promptExamples[typeIndex];
		
		int exIndex = Math.abs(r.nextInt()) % collection.length;
		Spanned html = Html.fromHtml(collection[exIndex]);
		int res = 0;
		if (typeIndex == INDEX_DIAL) {
			res = R.drawable.car_ic_call;
		} else if (typeIndex == INDEX_NAV) {
			res = R.drawable.car_ic_nav;
		} else if (typeIndex == INDEX_SMS) {
			res = R.drawable.car_ic_sms;
		} else if (typeIndex == INDEX_SR) {
			res = R.drawable.car_ic_sr;
		}
		
		exs[0] = new PromptExample(html, res);
		// Moving to the next category with wrap-around means that with four rows the second
		// example always comes from a different category, so 3 is followed by 0.
		typeIndex++;
		typeIndex = typeIndex%promptExamples.length;
		
		collection = promptExamples[typeIndex];
		exIndex = Math.abs(r.nextInt()) % collection.length;

		html = Html.fromHtml(collection[exIndex]);
		if (typeIndex == INDEX_DIAL) {
			res = R.drawable.car_ic_call;
		} else if (typeIndex == INDEX_NAV) {
			res = R.drawable.car_ic_nav;
		} else if (typeIndex == INDEX_SMS) {
			res = R.drawable.car_ic_sms;
		} else if (typeIndex == INDEX_SR) {
			res = R.drawable.car_ic_sr;
		}
		exs[1] = new PromptExample(html, res);
		
		return exs;
	}
	
	private static PromptExample getRandomPromptExample() {
		Random r = new Random();
		int typeIndex = Math.abs(r.nextInt()) % promptExamples.length;
		String[] collection = promptExamples[typeIndex];
		
		int exIndex = Math.abs(r.nextInt()) % collection.length;
		Spanned html = Html.fromHtml(collection[exIndex]);
		int res = 0;
		if (typeIndex == INDEX_DIAL) {
			res = R.drawable.car_ic_call;
		} else if (typeIndex == INDEX_NAV) {
			res = R.drawable.car_ic_nav;
		} else if (typeIndex == INDEX_SMS) {
			res = R.drawable.car_ic_sms;
		} else if (typeIndex == INDEX_SR) {
			res = R.drawable.car_ic_sr;
		}
		
		return new PromptExample(html, res);
	}
}
