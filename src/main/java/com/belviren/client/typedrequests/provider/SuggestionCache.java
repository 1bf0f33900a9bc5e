/*
 * Keeps suggestions in memory: a hotlist for blank queries and a per-query list for a few recent
 * trimmed queries. addSuggestions stores copies marked as from cache, skipping non-cachable items
 * and duplicates by isSame. getSuggestions reads them back, optionally trimmed to a count. Keys
 * are ordered most recent first so pruneList can drop the oldest.
 */
package com.belviren.client.typedrequests.provider;

import com.belviren.client.util.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SuggestionCache
{
    private ArrayList<Suggestion> hotlist;
    private Hashtable<String, ArrayList<Suggestion>> queryCache;
    private ArrayList<String> queryInsertOrder;

    /**
     * When the key count reaches CACHE_MAX_SIZE, the PRUNE_SIZE oldest keys are dropped; the sixth
     * distinct query leaves three.
     */
    private final int CACHE_MAX_SIZE = 6;

    private final int PRUNE_SIZE = 3;

    /**
     * Set when a per-query list gains an entry or pruning runs, and cleared by save. A query's
     * list is stored only while it is set.
     */
    private boolean isDirty = false;

    SuggestionCache()
    {
        load();
    }

    private synchronized void load()
    {
        queryCache = new Hashtable<String, ArrayList<Suggestion>>();
        queryInsertOrder = new ArrayList<String>();
        hotlist = new ArrayList<Suggestion>();
    }

    private synchronized void save()
    {
        if (isDirty)
        {
            isDirty = false;
        }
    }

    public synchronized void addSuggestions(String query, ArrayList<Suggestion> newSuggestions)
    {
        if (StringUtils.isNullOrWhiteSpace(query))
        {
            // A blank query replaces the whole hotlist rather than merging into it.
            hotlist = new ArrayList<Suggestion>();
            for (Suggestion no : newSuggestions)
            {
                if (no.isCachable())
                {
                    Suggestion n = new Suggestion(no);
                    n.setFromCache(true);

                    hotlist.add(n);
                }
            }
        }
        else
        {
            query = query.trim();

            ArrayList<Suggestion> oldSuggestions = queryCache.get(query);
            if (oldSuggestions == null)
            {
                oldSuggestions = new ArrayList<Suggestion>();
            }

            for (Suggestion n : newSuggestions)
            {
                addSuggestion(n,oldSuggestions);
            }

            if (isDirty)
            {
                queryCache.put(query, oldSuggestions);
                if (queryInsertOrder.contains(query))
                {
                    queryInsertOrder.remove(query);
                }
                // Moves the key to the front, so the end of the list holds the least recently
                // updated queries.
                queryInsertOrder.add(0,query);

                pruneList();
                save();
            }
        }
    }

    private void pruneList()
    {
        int size = queryInsertOrder.size();
        if (size >= CACHE_MAX_SIZE)
        {
            // Clearing the subList view also removes those keys from queryInsertOrder; with six
            // keys, indices 3 to 5 go from both the order list and the map.
            List<String> toRemove = queryInsertOrder.subList(size-PRUNE_SIZE,size);
            for (String key : toRemove)
            {
                queryCache.remove(key);
            }
            toRemove.clear();

            isDirty = true;
        }
    }

    private void addSuggestion(Suggestion n, ArrayList<Suggestion> suggestions)
    {
        addSuggestion(n,true,suggestions);
    }

    private void addSuggestion(Suggestion n, boolean makeCopy, ArrayList<Suggestion> suggestions)
    {
        if (n.isCachable() && !SuggestionManager.hasSuggestion(suggestions,n))
        {
            if (makeCopy)
            {
                n = new Suggestion(n);
                n.setFromCache(true);
            }
            isDirty = true;
            suggestions.add(n);
        }
    }

    public synchronized ArrayList<Suggestion> getSuggestions(String suggestionString, int numRequested)
    {
        ArrayList<Suggestion> result;

        // A blank query returns the hotlist object itself, and a cache hit returns the stored
        // list. Unless trimmed to numRequested below, callers share these lists with the cache.
        if (StringUtils.isNullOrWhiteSpace(suggestionString))
        {
            result = hotlist;
        }
        else
        {
            suggestionString = suggestionString.trim();

            result = new ArrayList<Suggestion>();
            if (queryCache.containsKey(suggestionString))
            {
                result = queryCache.get(suggestionString);
            }
        }

        // A negative numRequested means no limit. A longer list is copied down: ten hotlist
        // entries with numRequested 6 give a new list of the first six.
        if (numRequested >= 0 && result.size() > numRequested)
        {
            result = new ArrayList<Suggestion>(result.subList(0, numRequested));
        }

        return result;
    }
}
