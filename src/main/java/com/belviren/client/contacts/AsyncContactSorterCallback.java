/*
 * Receives progress from an asynchronous contact sort, with each call tagged by the sort's ID:
 * when it starts, when matches update, and when it finishes.
 */
package com.belviren.client.contacts;

import java.util.Vector;

public interface AsyncContactSorterCallback {

	public void onAsyncSortingUpdated(int sort_id, Vector<ContactMatch> matches_to_update);

	public void onAsyncSortingStarted(int sort_id);
	
	public void onAsyncSortingFinished(int sort_id, Vector<ContactMatch> sorted_contact_matches);

}
