package com.belviren.client.contacts.mru;

import com.belviren.client.mru.MRUTable;

/**
 * Custom Most Recently Used list (MRU) to track the frequency of contact
 * addresses, backed by a database store. This MRU only works on a
 * per-contact-id basis.
 */
public class CustomMRU
{
  private final String name;
  private final CustomMRUDatabaseStore store;
  private final MRUTable table;

  private static final int MRU_MAX_SIZE = 50;
  private static final int COUNT_INCREMENT_FOR_RESCALE = 5;
  private static final float RESCALE_FACTOR = 0.98f;

  /**
   * Constructor that return a MRU which is initially populated from the db.
   * 
   * @param name
   *          The table name of the MRU.
   * @param max
   *          The maximum number of entries in the MRU
   */
  public CustomMRU(String name, int max) {
    this.name = name;
    store = new CustomMRUDatabaseStore();
    store.init(name, max);
    table = store.loadMRUTable();
  }

  @Override
  public String toString() {
    return "MRU for " + name + " " + table.toString();
  }

  /**
   * Return the normalized MRU count for the specified contact and address.
   */
  public float getNormalizedCount(int contactID, String string) {
    return table.getNormalizedCount(contactID, string);
  }

  /**
   * Return the normalized MRU count for the specified contact.
   */
  public float getNormalizedCount(int contactID) {
    return table.getNormalizedCount(contactID);
  }

  /**
   * Convenience routine to increment the count of specified string given the
   * specified state.
   * 
   * @return The new count for the string.
   */
  public float incrementCount(int contactID, String key) {
    // The table computes the new count first; the store then records that same value so the
    // database matches the table.
    float count = table.incrementCount(contactID, key);
    store.setEntryCount(contactID, key, count);

    // Rescale after more than COUNT_INCREMENT_FOR_RESCALE updates, prune above MRU_MAX_SIZE items
    if ( table.getCountSinceLastUdate() > COUNT_INCREMENT_FOR_RESCALE ) {
      rescaleCounts(table);
    }

    // More than 50 items triggers pruning back down to 50.
    if ( table.getNumItems() > MRU_MAX_SIZE ) {
      pruneTable(table);
    }

    return count;
  }

  /**
   * Prune the MRU to MRU_MAX_SIZE number of items. Removes the element(s) with
   * the smallest count values.
   */
  private void pruneTable(MRUTable table) {
    // Each pass removes one whole contact, which may take several address items with it. The loop
    // stops once 50 or fewer items remain.
    for (;;) {
      if ( table.getNumItems() <= MRU_MAX_SIZE ) {
        return;
      }

      Integer contactToRemove = table.removeLowestScoringContact();
      if ( contactToRemove != null ) {
        store.removeEntry(contactToRemove);
      }
    }
  }

  /**
   * Scales all MRU count values by RESCALE_FACTOR, in the store and in the table.
   */
  private void rescaleCounts(MRUTable table) {
    // The table is scaled only after the store update ran, so the table and the database stay in
    // step when the database cannot be opened.
    if ( store.rescaleAllCounts(RESCALE_FACTOR) ) {
      table.scaleValues(RESCALE_FACTOR);
    }
  }
}
