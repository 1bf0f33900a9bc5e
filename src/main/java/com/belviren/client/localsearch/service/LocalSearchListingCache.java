package com.belviren.client.localsearch.service;

import java.util.Hashtable;

/**
 * The listings the local search service returned, by listing id, so a screen can show one given
 * only its id. The application creates the cache; LocalSearchServiceManager adds every listing it
 * receives to the one created last, and a later answer for an id replaces the earlier one.
 */
public class LocalSearchListingCache {
	private static LocalSearchListingCache s_current;

	private final Hashtable<String, LocalSearchListing> listings = new Hashtable<String, LocalSearchListing>();

	public LocalSearchListingCache() {
		s_current = this;
	}

	/**
	 * Null when no listing with that id was received.
	 */
	public LocalSearchListing get(String listingID) {
		return listingID == null ? null : listings.get(listingID);
	}

	static void add(LocalSearchListing listing) {
		LocalSearchListingCache cache = s_current;
		if (cache != null && listing.getListingID() != null) {
			cache.listings.put(listing.getListingID(), listing);
		}
	}
}
