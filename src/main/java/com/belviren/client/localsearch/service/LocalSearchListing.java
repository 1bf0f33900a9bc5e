package com.belviren.client.localsearch.service;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * A business found by local search: its fields as the service names them ("Name", "PhoneNumber",
 * "StNum", "StName", "City", "State", "Zip", "Dist", "Rating", "RevCnt", "Caption", "Synopsis",
 * "Provider", "Url", "ClickUrl", "ImgUrl", "ReservationURL", "Lat", "Lon", "Sponsored", ...) and
 * its reviews. A search answers with brief listings; a details request fills in the rest.
 */
public class LocalSearchListing {

	/**
	 * One review of the business.
	 */
	public static class Review {
		private final String author;
		private final String date;
		private final float rating;
		private final String text;

		Review(String author, String date, float rating, String text) {
			this.author = author;
			this.date = date;
			this.rating = rating;
			this.text = text;
		}

		public String getAuthor() {
			return author;
		}

		public String getDate() {
			return date;
		}

		public float getRating() {
			return rating;
		}

		public String getText() {
			return text;
		}
	}

	private final Hashtable<String, String> values;
	private final Vector<Review> reviews;
	private final boolean detailed;

	LocalSearchListing(Hashtable<String, String> values, Vector<Review> reviews, boolean detailed) {
		this.values = values;
		this.reviews = reviews;
		this.detailed = detailed;
	}

	/**
	 * The field's value, or null when the listing has none.
	 */
	public String getString(String key) {
		return values.get(key);
	}

	public boolean hasValue(String key) {
		String v = values.get(key);
		return v != null && v.trim().length() > 0;
	}

	/**
	 * True when the field is empty in a brief listing, so a details request may fill it.
	 */
	public boolean areMoreDetailsAvailable(String key) {
		return !detailed && !hasValue(key);
	}

	public String getListingID() {
		return getString("ListingID");
	}

	public String getName() {
		return getString("Name");
	}

	public String getPhoneNumber() {
		return getString("PhoneNumber");
	}

	public boolean hasPhoneNumber() {
		return hasValue("PhoneNumber");
	}

	public boolean isSponsored() {
		return "true".equalsIgnoreCase(getString("Sponsored"));
	}

	/**
	 * Stars, 0 to 5; 0 when not rated.
	 */
	public double getRating() {
		try {
			return hasValue("Rating") ? Double.parseDouble(getString("Rating")) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public Vector<Review> getReviews() {
		return reviews;
	}

	/**
	 * True when the business has reviews, counted ("RevCnt") or received.
	 */
	public boolean hasReviews() {
		if (!reviews.isEmpty()) {
			return true;
		}
		try {
			return hasValue("RevCnt") && Integer.parseInt(getString("RevCnt").trim()) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The distance in miles, e.g. "0.4 mi"; "" when unknown.
	 */
	public String getDistanceString() {
		if (!hasValue("Dist")) {
			return "";
		}
		try {
			return String.format(Locale.US, "%.1f mi", Double.parseDouble(getString("Dist")));
		} catch (NumberFormatException e) {
			return getString("Dist");
		}
	}

	/**
	 * Street number and name, e.g. "22 Main St"; "" when unknown.
	 */
	public String getAddressLine1() {
		return join(" ", getString("StNum"), getString("StName"));
	}

	/**
	 * City, state and zip, e.g. "Boston, MA 02110"; "" when unknown.
	 */
	public String getAddressLine2() {
		return join(" ", join(", ", getString("City"), getString("State")), getString("Zip"));
	}

	public String getFullAddress() {
		return join(", ", getAddressLine1(), getAddressLine2());
	}

	private static String join(String separator, String a, String b) {
		boolean hasA = a != null && a.trim().length() > 0;
		boolean hasB = b != null && b.trim().length() > 0;
		if (hasA && hasB) {
			return a.trim() + separator + b.trim();
		}
		return hasA ? a.trim() : hasB ? b.trim() : "";
	}
}
