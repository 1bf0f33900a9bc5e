package com.belviren.client.contacts;

import java.util.Vector;

/**
 * A class should implement this interface to receive updates about the status of contact matching.
 */
public interface ContactMatchListener {

	/**
	 * We should automatically do an action without displaying contact choices.
	 * @param action The contact match we should perform the action on.
	 */
	void onAutoAction(ContactMatch action);
    
    /**
     * Matching was run asynchronously and results were sorted.
     * matchMetadata is {@link Vector<ContactMatch>}
     */
    void onContactMatchingFinished(Vector<ContactMatch> matchMetadata);
    
    /**
     * Matching was run asynchronously and sorting returned intermediate results.
     * matchMetadata is {@link Vector<ContactMatch>}
     */
    void onContactMatchResultsUpdated(Vector<ContactMatch> matchMetadata);
    
}
