/*
 * Runs suggestion provider queries on a fixed pool of eight threads and counts the unfinished
 * tasks of each request id. A task is counted when it is constructed inside executeTask, before it
 * is queued, so areTasksRunning reports it at once. After the query it calls the listener on the
 * pool thread, unless cancelled, then uncounts itself. The two tags pass through untouched for the
 * listener.
 */
package com.belviren.client.typedrequests.provider;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class SuggestionProviderExecutor {
  public interface SuggestionProviderListener {
    void onSuggestionsAvailable(ArrayList<Suggestion> results, int requestId,
        Object tag1, Object tag2);
  }

  private final Executor taskExecutor = Executors.newFixedThreadPool(8);
  /**
   * Maps a request id to its count of unfinished tasks; an id is absent once its count reaches
   * zero.
   */
  private final Hashtable<Integer, Integer> taskTracker = new Hashtable<Integer, Integer>();

  public synchronized boolean areTasksRunning(int requestId) {
    int numTasks = 0;
    if (taskTracker.containsKey(new Integer(requestId))) {
      numTasks = taskTracker.get(new Integer(requestId))
          .intValue();
    }
    return numTasks > 0;
  }

  private synchronized void onTaskCreated(ProviderBackgroundTask bgTask) {
    final int requestId = bgTask.requestId;
    int numTasks = 0;
    Integer req = new Integer(requestId);
    if (taskTracker.containsKey(req)) {
      numTasks = taskTracker.get(req).intValue();
    }
    numTasks++;
    taskTracker.put(req, new Integer(numTasks));
  }

  private synchronized void onTaskComplete(ProviderBackgroundTask bgTask) {
    final int requestId = bgTask.requestId;
    int numTasks = 0;
    Integer req = new Integer(requestId);
    if (taskTracker.containsKey(req)) {
      numTasks = taskTracker.get(req).intValue();
    }
    // Removes the entry at zero so the table does not keep finished request ids; an unknown id
    // would reach -1 and is removed as well.
    numTasks--;
    if (numTasks > 0) {
      taskTracker.put(req, new Integer(numTasks));
    } else {
      taskTracker.remove(req);
    }
  }

  public synchronized void executeTask(String query, int requestId,
      SuggestionProvider provider,
      SuggestionProviderExecutor.SuggestionProviderListener listener,
      Object tag1, Object tag2, Context context) {
    ProviderBackgroundTask task = new SuggestionProviderExecutor.ProviderBackgroundTask(
        query, requestId, provider, listener, tag1, tag2, context);
    taskExecutor.execute(task);
  }

  class ProviderBackgroundTask implements Runnable {
    private final SuggestionProviderExecutor.SuggestionProviderListener listener;
    private final Object tag1;
    private final Object tag2;
    private final SuggestionProvider provider;
    private final Context context;
    /**
     * Checked only after the provider query finishes, so cancelling skips the callback but not the
     * work.
     */
    private volatile boolean isCancelled = false;
    private final String query;
    public final int requestId;

    ProviderBackgroundTask(String query, int requestId,
        SuggestionProvider provider,
        SuggestionProviderExecutor.SuggestionProviderListener listener,
        Object tag1, Object tag2, Context context) {
      this.query = query;
      this.provider = provider;
      this.listener = listener;
      this.tag1 = tag1;
      this.tag2 = tag2;
      this.context = context;
      this.requestId = requestId;

      SuggestionProviderExecutor.this.onTaskCreated(this);
    }

    public synchronized void cancel() {
      isCancelled = true;
    }

    public void run() {
      ArrayList<Suggestion> results = provider.executeQuery(context, query);

      if (!isCancelled) {
        // Called on the pool thread, so the listener must move UI work elsewhere itself.
        listener.onSuggestionsAvailable(results, requestId, tag1, tag2);
      }

      SuggestionProviderExecutor.this.onTaskComplete(this);
    }

    public String toString() {
      return "ProviderBackgroundTask[query=" + query + ", provider: "
          + provider.getName() + ", requestId:" + requestId + "]";
    }
  }
}
