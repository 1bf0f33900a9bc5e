/*
 * Fetches suggestions through the SuggestionManager only while the device reports a connected
 * active network, then expands them up to numResults through the manager. With no connection it
 * returns an empty list without calling the manager. The constructor's limit is the expansion
 * count handed to the base class.
 */
package com.belviren.client.typedrequests.provider;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class NetworkSuggestionProvider extends SuggestionProvider
{
	public final static String NAME = "NetworkSuggestionProvider";
	public final static String EXPANSION_NAME = "NetworkSuggestionProvider-Expansion";
	private final SuggestionManager suggestionManager;

	public NetworkSuggestionProvider(SuggestionManager suggestionManager, int maxExpansions)
	{
		super(maxExpansions);
		this.suggestionManager = suggestionManager;
	}

	@Override
	public String getName()
	{
		return NAME;
	}

	@Override
	protected ArrayList<Suggestion> query(Context context, String filter, int numResults) 
	{
		ArrayList<Suggestion> suggestions = new ArrayList<Suggestion>();
		if (isNetworkConnected(context))
		{
			suggestions = suggestionManager.fetchSuggestions(filter);
			suggestions = suggestionManager.expandSuggestions(suggestions, context, numResults);
		}
		
		return suggestions;
	}
	
	
	/**
	 * False when there is no connectivity service or no active network, so a missing service
	 * counts as offline.
	 */
	private boolean isNetworkConnected(Context c)
	{
		boolean ret = false;
		NetworkInfo ni = getActiveNetworkInfo(c);
		if (ni != null)
		{
			ret = ni.isConnected();
		}
		return ret;
	}

	private NetworkInfo getActiveNetworkInfo(Context context)
	{
		NetworkInfo activeNetworkInfo = null;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null)
			activeNetworkInfo = cm.getActiveNetworkInfo();
		return activeNetworkInfo;
	}
	
	
}
