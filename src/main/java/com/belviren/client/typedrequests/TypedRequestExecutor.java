/*
 * Routes search-related intents to actions: a picked suggestion runs its stored action data, and a
 * submitted search starts ExecuteSearchActivity. executeSearch and executeActions do the launching
 * through VVSDispatcher, both for this class and for ExecuteSearchActivity.
 */
package com.belviren.client.typedrequests;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belviren.client.typedrequests.provider.ApplicationSuggestionProvider;
import com.belviren.client.userlogging.events.SuggestionPickedEvent;
import com.belviren.client.util.WebSearchUtil;
import com.belviren.client.vlservice.response.ActionList;
import com.belviren.client.vvs.VVSDispatcher;

public class TypedRequestExecutor {
	
	/**
	 * Returns true for the two search actions even when their extras are missing, and false for
	 * any other action so that the caller can fall back. A picked suggestion is executed before it
	 * is logged as a tap, using the same tag wrapping as ExecuteSearchActivity.
	 */
	public static boolean handleIntent(Context context, Intent intent) {
		boolean handled = true;

	    String action = intent.getAction();
	    String query = intent.getStringExtra("query");
	    String userQuery = intent.getStringExtra("user_query");
	    String data = intent.getStringExtra("intent_extra_data_key");		
	    if ("execute_search".equals(action)) {	    	
	      executeActions(context, data);
	      final boolean isURI = data != null && data.startsWith("content://");
	      final String tag = isURI ? "action-uri" : "action";
	      final String actionBlob = "<" + tag + ">" + data + "</" + tag + ">";
	      SuggestionPickedEvent.logSuggestionPicked(userQuery, query, -1, SuggestionPickedEvent.PickMethod.Tap, actionBlob);
	    } else if (Intent.ACTION_SEARCH.equals(action)) {
	      // The three extras are copied under the same keys that ExecuteSearchActivity reads.
	      Intent i = new Intent(context, ExecuteSearchActivity.class);
	      i.putExtra("query", query);
	      i.putExtra("user_query", userQuery);
	      i.putExtra("intent_extra_data_key", data);
	      VVSDispatcher dispacher = new VVSDispatcher();
	      dispacher.launchIntent(context, i);
	    } else {
	    	handled = false;
	    }
	    
	    return handled;
	}

	public static boolean isItemSelectedIntent(Intent intent) {
		return "execute_search".equals(intent.getAction());
	}
	
	public static boolean isGoButtonSearchIntent(Intent intent) {
		return Intent.ACTION_SEARCH.equals(intent.getAction());
	}

	public static void executeSearch(Context context, String query){	
		Intent i = WebSearchUtil.getWebSearchIntent(query);
		VVSDispatcher dispacher = new VVSDispatcher();
		dispacher.launchIntent(context, i);
	}
	
	public static void executeActions(Context context, String data) {
		if(data != null){
			VVSDispatcher dispacher = new VVSDispatcher();
			if (data.startsWith("content://")){
				ComponentName cn = ApplicationSuggestionProvider.uriToComponentName(data);
				Intent intent;
				if (cn != null) {
					intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setComponent(cn);
				} else {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
				}
				dispacher.launchIntent(context, intent);
			}else{
				// Any other non-null string is treated as a JSON array of actions; null data
				// launches nothing.
				ActionList actionList = ActionList.createActionListFromJSONArray(data);
				dispacher.processActionList(context, actionList);					
			}
		}
	}
}
