/*
 * Resolves a typed query into an action by racing a network suggestion lookup on a background
 * thread against a five-second timer. Both paths synchronize on the activity, then check and clear
 * the volatile run flag. Whichever path gets there first posts its work to the main thread, and
 * the other returns without acting. The network path runs the top suggestion's actions, or a web
 * search when none came back; the timer path always falls back to a web search for the original
 * query.
 */
package com.belviren.client.typedrequests;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.belviren.client.R;
import com.belviren.client.typedrequests.provider.NetworkSuggestionProvider;
import com.belviren.client.typedrequests.provider.Suggestion;
import com.belviren.client.typedrequests.provider.SuggestionManager;
import com.belviren.client.ui.VLActivityBase;
import com.belviren.client.userlogging.events.SuggestionPickedEvent;
import com.belviren.client.util.ActivityUtil;
import com.belviren.client.util.TimerSingleton;

import java.util.ArrayList;
import java.util.TimerTask;

public class ExecuteSearchActivity extends VLActivityBase {
	private Handler handler;
	private NetworkSuggestionProvider networkProvider;
	private String query;
	private String userQuery;
	private String data;
	private SuggestionManager suggestionManager;
	private volatile boolean run = true;
	private static final int MAX_DELAY = 5000;  // in milliseconds
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.execute_search_layout);
		Intent intent = getIntent();
		query = intent.getStringExtra("query");
		userQuery = intent.getStringExtra("user_query");
		data = intent.getStringExtra("intent_extra_data_key");		
		
		handler = new Handler();
	    suggestionManager = new SuggestionManager();
		networkProvider = new NetworkSuggestionProvider(suggestionManager, 1);
		
		
	    Thread thread = new Thread(new Runnable() {
	      public void run() {
	        final ArrayList<Suggestion> suggestions = networkProvider.executeQuery(ExecuteSearchActivity.this, query);
	        synchronized (ExecuteSearchActivity.this) {
	          if (!run) return;
	          run = false;
	          ActivityUtil.scheduleOnMainThread(new Runnable() {
	            public void run() {
	              if (!isFinishing()) {
	                if (suggestions.size() > 0) {
	                  // Replaces the extra taken from the intent with the first suggestion's
	                  // action string, so the log entry and executeActions below both use it.
	                  data = suggestions.get(0).getActionString();
	                  final boolean isURI = data != null && data.startsWith("content://");
	                  final String tag = isURI ? "action-uri" : "action";
	                  final String actionBlob = "<" + tag + ">" + data + "</" + tag + ">";
	                  SuggestionPickedEvent.logSuggestionPicked(
	                      userQuery, query, -1, SuggestionPickedEvent.PickMethod.Search, actionBlob);
	                  TypedRequestExecutor.executeActions(ExecuteSearchActivity.this, data);
	                } else {
	                  // With no suggestions, the original data extra is logged unwrapped and the
	                  // raw query goes to web search.
	                  SuggestionPickedEvent.logSuggestionPicked(
	                      userQuery, query, -1, SuggestionPickedEvent.PickMethod.Search, data);
	                  TypedRequestExecutor.executeSearch(ExecuteSearchActivity.this, query);
	                }
	                finish();
	              }
	            }
	          });
	        }
	      }
	    });
	    thread.start();	
	    
	    // Set up a timer to fallback if we run too slowly.
	    TimerSingleton.getTimer().schedule(new TimerTask() {
	      @Override
	      public void run() {
	        synchronized (ExecuteSearchActivity.this) {
	          if (!run) return;
	          run = false;
	          ActivityUtil.scheduleOnMainThread(new Runnable() {
	            public void run() {
	              // Logs the intent's extra unchanged, because the network path never reached the
	              // point where it replaces data.
	              TypedRequestExecutor.executeSearch(ExecuteSearchActivity.this, query);
	              SuggestionPickedEvent.logSuggestionPicked(userQuery, query, -1,
	                  SuggestionPickedEvent.PickMethod.Search, data);
	              finish();
	            }
	          });
	        }
	      }
	    }, MAX_DELAY);
	}
}
