/*
 * Serves suggestions for the filter from the SuggestionManager's cache, then passes them through
 * the manager's expandSuggestions with the same numResults. Cached entries are therefore expanded
 * the same way NetworkSuggestionProvider expands fetched ones.
 */
package com.belviren.client.typedrequests.provider;

import android.content.Context;

import java.util.ArrayList;

public class CacheSuggestionProvider extends SuggestionProvider
{
	public final static String NAME = "CacheSuggestionProvider";
	private final SuggestionManager suggestionManager;

	public CacheSuggestionProvider(SuggestionManager suggestionManager, int maxResults) 
	{
		super(maxResults);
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
		ArrayList<Suggestion> suggestions = suggestionManager.getSuggestionsFromCache(filter, numResults);
		suggestions = suggestionManager.expandSuggestions(suggestions, context, numResults);
		return suggestions;
	}
}
