/*
 * Base for suggestion sources: executeQuery asks the subclass for up to maxResults suggestions,
 * then tags each with getName, prefixing it to any existing tag, so "-Expansion" becomes the name
 * followed by "-Expansion".
 */
package com.belviren.client.typedrequests.provider;

import android.content.Context;

import java.util.ArrayList;

abstract class SuggestionProvider {
  private final int maxResults;

  SuggestionProvider(int maxResults) {
    this.maxResults = maxResults;
  }

  public abstract String getName();

  public ArrayList<Suggestion> executeQuery(Context context, String query) {
    // query must return a non-null list, or the tagging loop throws.
    ArrayList<Suggestion> result = query(context, query, maxResults);
    processResults(result);
    return result;
  }

  private void processResults(ArrayList<Suggestion> results) {
    String name = getName();
    for (Suggestion n : results) {
      if (n.sourceContentProvider == null) {
        n.sourceContentProvider = name;
      } else {
        n.sourceContentProvider = name + n.sourceContentProvider;
      }
    }
  }

  protected abstract ArrayList<Suggestion> query(Context context,
      String query, int maxResults);
}
