/*
 * Maps a text view id to the text MultipleFieldArrayAdaptor puts there.
 */
package com.belviren.client.ui;

public abstract class MultipleFieldResource {
	public abstract CharSequence stringForResourceID(int id);
}
