/*
 * Turns a web-search action into an intent. An Engine of "default" or blank is replaced by the
 * browser setting, and the engine picks which URL template param to use, with Google as the
 * fallback. Ambiguous queries are routed to AmbiguousQueryActivity unless the user chose direct
 * search there.
 */
package com.belviren.client.vvs.handlers;

import android.content.Intent;
import android.net.Uri;

import com.belviren.client.R;
import com.belviren.client.settings.Settings;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.util.StringUtils;
import com.belviren.client.util.WebSearchUtil;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.BaseVVSActionHandler;
import com.belviren.client.vvs.VVSDispatcher;
import com.belviren.client.websearch.AmbiguousQueryActivity;

import java.net.URLEncoder;

public class WebSearchHandler extends BaseVVSActionHandler {
	
	
	/**
	 * Static so the URL logic can be reused without a handler instance.
	 */
	public static Intent getIntent(Action action, VVSDispatcher dispatcher) {
		String query = action.getStringParamValue("Search");
		String engine = action.getStringParamValue("Engine");
		String unknown = action.getStringParamValue("unknown");
		
		if ("default".equals(engine)||StringUtils.isNullOrWhiteSpace(engine)) {
			engine = Settings.getBrowser();
		} 
		
		String url ;
		if ("yahoo".equals(engine)) {
			url = action.getStringParamValue("URL-yahoo");
		} else if ("bing".equals(engine)) {
			url = action.getStringParamValue("URL-bing");
		} else if ("baidu".equals(engine)) {
			url = action.getStringParamValue("URL-baidu");
		} else {
			url = action.getStringParamValue("URL-google");
		}
		if (!StringUtils.isNullOrWhiteSpace(url)) {
			// The query is URL-encoded before filling the {query} placeholder, so "red wine" is
			// inserted as "red+wine".
			url = url.replace("{query}", URLEncoder.encode(query));
		} else {
			// No engine URL in the action: build the search URL locally.
			url = WebSearchUtil.getWebSearchURL(query);	
		}
		
		dispatcher.addTTS(dispatcher.getContext().getResources().getString(R.string.help_wcis_web_search));
		if (query.length() > 0) {
			dispatcher.addTTS(query);
		}
		UserLoggingEngine.getInstance().landingPageViewed("web-search");
		Intent intent;
		// The ambiguity screen shows only when the action marks the query unknown and
		// web_search_direct is still false. That setting is written by the checkbox in
		// AmbiguousQueryActivity.
		if (unknown.equalsIgnoreCase("true")&&Settings.getBoolean("web_search_direct", false)==false) {
			intent = new Intent(dispatcher.getContext(),AmbiguousQueryActivity.class);
			intent.putExtra("query", query);
			intent.putExtra("url", url);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		return intent;
	}

	@Override
	public Intent execute(Action action, VVSDispatcher dispatcher) {
		return getIntent(action,dispatcher);
	}

}
