/*
 * Serves search suggestions as a cursor that keeps filling after it is returned. Each query takes
 * a new request id and a SuggestionsCursor tied to it; cached suggestions go in at once, while the
 * network and local providers run on SuggestionProviderExecutor's pool and report through
 * onSuggestionsAvailable. Those results are posted to the Handler, which adds them to the cursor
 * and notifies its observers. The request id is shared state: a cursor drops results carrying
 * another id, and query stops waiting once a newer request bumps it.
 */
package com.belviren.client.typedrequests.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;

import com.belviren.client.typedrequests.TypedRequestsIconMap;
import com.belviren.client.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Listens to its own executor tasks; each task carries the target cursor and the remove-cached
 * flag as its two tags.
 */
public class BelvirenSuggestionProvider extends ContentProvider implements
    SuggestionProviderExecutor.SuggestionProviderListener {
  /**
   * Milliseconds query may block, polling every 150 ms, while the cursor is still empty.
   */
  public static final int MAX_RESULT_WAIT_TIME = 8000;

  public static String AUTHORITY = "com.belviren.client.typedrequests.provider.BelvirenSuggestionProvider";
  public static final Uri CONTENT_URI = Uri.parse("content://"
      + AUTHORITY + "/suggest");
  public static final String SEARCH_MIME_TYPE = "vnd.android.cursor.dir/vnd.belviren.android.typedrequests";

  /**
   * Order must match the COL_ indices below, which getString and getLong switch on.
   */
  private static final String[] COLUMNS = { BaseColumns._ID,
      SearchManager.SUGGEST_COLUMN_TEXT_1,
      SearchManager.SUGGEST_COLUMN_TEXT_2,
      SearchManager.SUGGEST_COLUMN_ICON_1,
      SearchManager.SUGGEST_COLUMN_ICON_2,
      "suggest_intent_query", // SearchManager.SUGGEST_COLUMN_INTENT_QUERY, gone from the SDK
      SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA,
      SearchManager.SUGGEST_COLUMN_INTENT_DATA };
  private static final int COL_ID = 0;
  private static final int COL_TEXT_1 = 1;
  private static final int COL_TEXT_2 = 2;
  private static final int COL_ICON_1 = 3;
  private static final int COL_ICON_2 = 4;
  private static final int COL_QUERY = 5;
  private static final int COL_INTENT_EXTRA_DATA = 6;
  private static final int COL_INTENT_DATA = 7;

  /**
   * Volatile so that query's wait loop sees a newer request from another thread and stops early.
   */
  private volatile int currentRequestId = 0;
  private final SuggestionProviderExecutor taskExecutor = new SuggestionProviderExecutor();
  private final SuggestionManager suggestionManager = new SuggestionManager();

  private final SuggestionProvider networkProvider = new NetworkSuggestionProvider(
      suggestionManager, 6);
  private final SuggestionProvider cacheProvider = new CacheSuggestionProvider(
      suggestionManager, 6);
  private final ArrayList<SuggestionProvider> localProviders = new ArrayList<SuggestionProvider>();

  /**
   * Created with the no-argument constructor, so it is bound to the Looper of the thread that
   * constructs the provider; cursor updates from background results run on that thread.
   */
  private final Handler handler;

  {
    localProviders.add(new ApplicationSuggestionProvider(6));
    localProviders.add(new ContactSuggestionProvider(6));

    handler = new Handler();
  }

  public boolean onCreate() {
    return true;
  }

  public void onLowMemory() {
    super.onLowMemory();
  }

  public String getType(Uri uri) {
    return "vnd.android.cursor.dir/vnd.android.search.suggest";
  }

  public synchronized void onNewRequest() {
    currentRequestId++;
  }

  /**
   * selectionArgs[0] must hold the typed text.
   */
  public Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    onNewRequest();
    String query = selectionArgs[0];
    long time = System.currentTimeMillis();

    final int thisRequestId = currentRequestId;

    SuggestionsCursor cursor = new SuggestionsCursor(thisRequestId);

    ArrayList<Suggestion> suggestions = cacheProvider.executeQuery(
        getContext(), query);
    // Blank text and no cached suggestions: the network provider runs on this thread, so its
    // results are in the cursor before it is returned; the local providers still run in the
    // background.
    if (StringUtils.isNullOrWhiteSpace(query) && suggestions.size() == 0) {
      for (SuggestionProvider provider : localProviders) {
        runProviderAsync(query, thisRequestId, false, provider, cursor);
      }
      suggestions = networkProvider.executeQuery(getContext(), query);
      cursor.addSuggestions(suggestions, thisRequestId, false);
    } else {
      // Otherwise cached entries show at once, and the network task carries
      // removeCachedSuggestions, so its callback calls that cursor method before adding its own
      // results.
      cursor.addSuggestions(suggestions, thisRequestId, false);
      runProviderAsync(query, thisRequestId, true, networkProvider, cursor);
      for (SuggestionProvider provider : localProviders) {
        runProviderAsync(query, thisRequestId, false, provider, cursor);
      }
    }

    // Only an empty cursor waits. The loop ends on the first displayed result, a newer request, no
    // running tasks for this id, or the time limit. For example, a first result at 400 ms is seen
    // on the poll at 450 ms.
    int count = cursor.getCount();
    if (count == 0) {
      // now wait for up to MAX_RESULT_WAIT_TIME
      long curTime = System.currentTimeMillis();
      while ((thisRequestId == currentRequestId) && (count == 0)
          && taskExecutor.areTasksRunning(thisRequestId)
          && (System.currentTimeMillis() - curTime < MAX_RESULT_WAIT_TIME)) {
        try {
          Thread.sleep(150L);
        } catch (Exception e) {
        }

        count = cursor.getCount();
      }
    }

    return cursor;
  }

  private synchronized void runProviderAsync(String query, int requestId,
      boolean removeCachedSuggestions, SuggestionProvider provider,
      SuggestionsCursor cursor) {
    taskExecutor.executeTask(query, requestId, provider, this, cursor,
        new Boolean(removeCachedSuggestions), getContext());
  }

  /**
   * Runs on a pool thread. Null or empty results are dropped, and the rest are posted to the
   * handler thread.
   */
  public void onSuggestionsAvailable(
      final ArrayList<Suggestion> suggestions, final int requestId,
                                             Object tag1, Object tag2) {
    final SuggestionsCursor cursor = (SuggestionsCursor) tag1;
    final boolean removeCachedSuggestions = ((Boolean) tag2)
        .booleanValue();

    if ((suggestions != null) && (suggestions.size() > 0)) {
      this.handler.post(new Runnable() {
        public void run() {
          BelvirenSuggestionProvider.this.updateSuggestionsInCursor(suggestions,
              requestId, removeCachedSuggestions, cursor);
        }
      });
    }
  }

  /**
   * notify is true here, so the cursor signals its observers whenever something new was added.
   */
  private void updateSuggestionsInCursor(ArrayList<Suggestion> suggestions,
      int requestId, boolean removeCachedSuggestions,
      SuggestionsCursor cursor) {
    if (removeCachedSuggestions) {
      cursor.removeCachedSuggestions();
    }
    cursor.addSuggestions(suggestions, requestId, true);
  }

  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException();
  }

  public int update(Uri uri, ContentValues values, String selection,
      String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }

  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }

  /**
   * Cursor over one request's results. suggestions holds every unique result in sorted order, and
   * displaySuggestions holds the capped subset that rows are read from, rebuilt after each
   * addition. Methods are synchronized because query's thread and the handler thread add while
   * readers read.
   */
  private static class SuggestionsCursor extends AbstractCursor {
    final int requestId;
    final ArrayList<Suggestion> suggestions = new ArrayList();
    final ArrayList<Suggestion> displaySuggestions = new ArrayList();
    private final TypedRequestsIconMap iconMap;

    public SuggestionsCursor(int requestId) {
      this.requestId = requestId;
      this.iconMap = new TypedRequestsIconMap();
    }

    public String[] getColumnNames() {
      return BelvirenSuggestionProvider.COLUMNS;
    }

    /**
     * Counts displayed rows, not all collected suggestions.
     */
    public synchronized int getCount() {
      return displaySuggestions.size();
    }

    public synchronized void removeCachedSuggestions() {
    }

    /**
     * Skips null or empty lists, lists for another request and duplicates by isSame; if nothing
     * new was added, notify is forced off.
     */
    public synchronized void addSuggestions(ArrayList<Suggestion> newSuggestions,
        int requestId, boolean notify) {
      if ((newSuggestions == null) || (newSuggestions.size() <= 0)
          || (requestId != this.requestId))
        return;
      boolean isDirty = false;

      Iterator iterator = newSuggestions.iterator();
      while (iterator.hasNext()) {
        Suggestion n = (Suggestion) iterator.next();
        if (!hasSuggestion(n)) {
          this.suggestions.add(n);
          isDirty = true;
        }

      }

      if (isDirty) {
        Collections.sort(this.suggestions);

        generateDisplaySuggestions();
      } else {
        notify = false;
      }

      if (notify)
        onChange(false);
    }

    /**
     * Walks the sorted list and keeps each source's first maxItems entries. Apps, contacts and
     * expansions start at 2 and any other source gets 8; a kind's cap rises when few other
     * suggestions compete.
     */
    private synchronized void generateDisplaySuggestions() {
      Hashtable tracker = new Hashtable();
      displaySuggestions.clear();

      int total = suggestions.size();
      int numApps = 0;
      int numContacts = 0;
      int numExpansions = 0;
      int maxApps = 2;
      int maxContacts = 2;
      int maxExpansions = 2;

      Iterator iterator = suggestions.iterator();

      while (iterator.hasNext()) {
        Suggestion n = (Suggestion) iterator.next();
        String cp = n.sourceContentProvider;
        if ("ApplicationSuggestionProvider".equals(cp)) {
          numApps++;
        } else if ("ContactSuggestionProvider".equals(cp)) {
          numContacts++;
        } else if ("NetworkSuggestionProvider-Expansion".equals(cp)) {
          numExpansions++;
        }

      }

      // Expansion cap by the count of non-expansion suggestions: 1 gives 5, 2 gives 4, 0, 3 or 4
      // give 3, and more keep 2. For example, 6 suggestions with 3 expansions allow 3.
      if (total - numExpansions == 1) {
        maxExpansions = 5;
      } else if (total - numExpansions == 2) {
        maxExpansions = 4;
      } else if (total - numExpansions <= 4) {
        maxExpansions = 3;
      }

      // For example, with 3 apps and 2 contacts, 2 non-apps raise maxApps to 4 and 3 non-contacts
      // keep maxContacts at 2, so all five show.
      if (total - numApps <= 2) {
        maxApps = 4;
      }
      if (total - numContacts <= 2) {
        maxContacts = 4;
      }

      iterator = suggestions.iterator();
      while (iterator.hasNext()) {
        Suggestion n = (Suggestion) iterator.next();
        String cp = n.sourceContentProvider;
        Integer na = (Integer) tracker.get(cp);
        int numAlready;
        if (na != null) {
          numAlready = na.intValue();
        } else {
          numAlready = 0;
        }

        int maxItems = 8;
        if ("ApplicationSuggestionProvider".equals(cp))
          maxItems = maxApps;
        else if ("ContactSuggestionProvider".equals(cp))
          maxItems = maxContacts;
        else if ("NetworkSuggestionProvider-Expansion".equals(cp))
          maxItems = maxExpansions;

        if (numAlready >= maxItems)
          continue;
        displaySuggestions.add(n);
        numAlready++;

        tracker.put(n.sourceContentProvider, new Integer(numAlready));
      }
    }

    private synchronized boolean hasSuggestion(Suggestion sugg) {
      return SuggestionManager.hasSuggestion(this.suggestions, sugg);
    }

    /**
     * Returns null before the first move and for unknown columns, and any getter exception also
     * yields null. The id is the row position, so ids shift when the display list is rebuilt.
     */
    public synchronized String getString(int column) {
      String result = null;

      if (this.mPos != -1) {
        Suggestion n = this.displaySuggestions.get(this.mPos);
        switch (column) {
          case BelvirenSuggestionProvider.COL_ID:
            try {
              result = String.valueOf(this.mPos);
            } catch (Exception e) {
            }
            break;
          case BelvirenSuggestionProvider.COL_TEXT_1:
            try {
              result = n.getDisplayText();
            } catch (Exception e) {
            }
            break;
          case BelvirenSuggestionProvider.COL_TEXT_2:
            try {
              result = n.getSecondaryText();
            } catch (Exception e) {
            }
            break;
          case BelvirenSuggestionProvider.COL_ICON_1:
            try {
              result = this.iconMap.getIcon(n);
            } catch (Exception e) {
            }
            break;
          case BelvirenSuggestionProvider.COL_ICON_2:
            try {
              result = n.getSecondaryIcon();
            } catch (Exception e) {
            }
            break;
          case BelvirenSuggestionProvider.COL_QUERY:
            try {
              result = n.getEditText();
            } catch (Exception e) {
            }
            break;
          case BelvirenSuggestionProvider.COL_INTENT_EXTRA_DATA:
            try {
              result = n.getActionString();
            } catch (Exception e) {
            }
            break;
          case BelvirenSuggestionProvider.COL_INTENT_DATA:
            try {
              result = n.getEditText();
            } catch (Exception e) {
            }
            break;
          default:
        }
      }

      return result;
    }

    public double getDouble(int column) {
      throw new UnsupportedOperationException();
    }

    public float getFloat(int column) {
      throw new UnsupportedOperationException();
    }

    public int getInt(int column) {
      throw new UnsupportedOperationException();
    }

    /**
     * Only the id column has a numeric value, which is the current position.
     */
    public long getLong(int column) {
      if (column == BelvirenSuggestionProvider.COL_ID) {
        return this.mPos;
      }
      throw new UnsupportedOperationException();
    }

    public short getShort(int column) {
      throw new UnsupportedOperationException();
    }

    public boolean isNull(int column) {
      throw new UnsupportedOperationException();
    }
  }
}
