/*
 * Fetches address-book matches for a query and scores them inside the sort request's own run(),
 * then hands off to the parent run() for sorting and completion notices. stopRunning() signals
 * both this request and the monitor given to the fetch.
 */
package com.belviren.client.contacts;

import android.content.Context;

import com.belviren.client.mru.MRU;

public class ContactFetchAndSortRequest extends ContactSortRequest {

	private final Context context;

	private final ContactDBUtil.Monitor monitor = new ContactDBUtil.Monitor();

	ContactFetchAndSortRequest(Context theContext, ContactType theActionType, String queryText, float theThreshold, int[] requestedTypeIDs, MRU mru, int requestID, AsyncContactSorterCallback theCallback) {
		// The matches start as null; run() fills them before scoring.
		super(null, queryText, theThreshold, theActionType, requestedTypeIDs, mru, requestID, theCallback);
		context = theContext;
	}

	@Override
	public void stopRunning() {
		super.stopRunning();
		// Also signals the monitor passed to the address-book fetch.
		monitor.stop = true;
	}

	@Override
	public void run() {
		if (keepRunning) {
			// Notify the listener that we started processing
			if (callback != null && !notifyStarted) {
				callback.onAsyncSortingStarted(id);
				notifyStarted = true;
			}

			// fetch matches from the address book
			matches = ContactDBUtil.getContactMatches(context, query, null, null, type.getLookupTypes(), false, monitor, type.keepUnrelatedContacts());
		}
		
		// This is checked again because stopRunning() may be called during the fetch.
		if (keepRunning){
			scoreContacts(type.keepUnrelatedContacts());
		}

		// Let the sorting thread notify the listener it's done
		super.run();
	}

}
