/*
 * Callback whose single method reports that a contact list has changed.
 */
package com.belviren.client.core.contacts;

public interface ContactListListener {
  public void listChanged();
}
