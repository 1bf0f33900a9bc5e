/*
 * Keeps three lists of recent contacts: texted, called and contacted. Each is loaded lazily from
 * ContactUtil, up to 25 entries, reloaded once the cache expires, and filtered per request by
 * getMatches. All three lists share one timestamp, so refreshing any of them restarts the
 * 60-second window for the other two. Contacted lookups fall back to an address book query when no
 * cached entry matches.
 */
package com.belviren.client.typedrequests.provider;

import android.content.Context;

import com.belviren.client.util.ContactUtil;
import com.belviren.client.util.ContactUtil.Contact;
import com.belviren.client.util.StringMatchUtil;

import java.util.Vector;

public class RecentContactsCache
{
	public static final int MAX_CONTACTS = 25;
	public static final int CACHE_EXPIRATION_TIME_MS = 60 * 1000;

	private Vector<Contact> recentlyTextedContacts = null;
	private Vector<Contact> recentlyContactedContacts = null;
	private Vector<Contact> recentlyCalledContacts = null;
	
	/**
	 * While zero, isCacheExpired reports true, so the first call of each getter loads its list;
	 * only onCacheRefreshed updates it.
	 */
	private long lastAccessTime = 0;
	
	protected boolean isCacheExpired()
	{
		// Expired once more than CACHE_EXPIRATION_TIME_MS has passed since the last refresh, e.g.
		// a refresh at t=1000 ms goes stale after t=61000 ms.
		return System.currentTimeMillis() > lastAccessTime + CACHE_EXPIRATION_TIME_MS;
	}
	
	protected void onCacheRefreshed()
	{
		lastAccessTime = System.currentTimeMillis();
	}
	
    public Vector<Contact> getRecentlyTextedContactNames(Context context, String filter, int maxResults) 
    {
    	if (recentlyTextedContacts == null || isCacheExpired())
    	{
			recentlyTextedContacts = ContactUtil.getRecentlyTextedContacts(context, MAX_CONTACTS);
			onCacheRefreshed();
    	}

		return getMatches(filter, recentlyTextedContacts, maxResults);
    }

    public Vector<Contact> getRecentlyCalledContactNames(Context context, String filter, int maxResults) 
    {
    	if (recentlyCalledContacts == null || isCacheExpired())
    	{
			recentlyCalledContacts = ContactUtil.getRecentlyCalledContacts(context, MAX_CONTACTS);
			onCacheRefreshed();
    	}

		return getMatches(filter, recentlyCalledContacts, maxResults);
    }

    public Vector<Contact> getRecentlyContactedContactNames(Context context, String filter, int maxResults) 
    {
    	if (recentlyContactedContacts == null || isCacheExpired())
    	{
    		recentlyContactedContacts = ContactUtil.getRecentlyContactedContacts(context, MAX_CONTACTS);
			onCacheRefreshed();
    	}

    	Vector<Contact> contacts = getMatches(filter, recentlyContactedContacts, maxResults);
    	// Only the contacted lookup has this fallback; it queries ContactUtil with the filter
    	// directly and does not touch the cached list.
    	if (contacts == null || contacts.size() == 0)
    	{
    		// see if the contact is in the address book
    		contacts = ContactUtil.getRecentlyContactedContacts(context, filter, maxResults);
    	}
    	
        return contacts;
    }
    
	/**
	 * A null or blank filter returns the first numResults entries in list order. Otherwise three
	 * passes add exact matches, then prefix matches, then any other match, skipping entries
	 * already added. For example, with numResults 3 and one exact match, the later passes can add
	 * two more.
	 */
	private static Vector<Contact> getMatches(String filter, Vector<Contact> src, int numResults)
	{
		Vector<Contact> matches = new Vector<Contact>();

		String s = filter == null ? "" : filter.trim().toLowerCase();
		if (s.length() == 0)
		{
			for (Contact comp : src)
			{
				matches.add(comp);
				
				if (matches.size() >= numResults)
					break;
			}
		}
		else
		{
			// first match exact:

			for (Contact comp : src)
			{
				if (StringMatchUtil.isExactMatch(s,comp.name) && !matches.contains(comp))
				{
					matches.add(comp);
				}

				if (matches.size() >= numResults)
					break;
			}

			// next match with prefix

			for (Contact comp : src)
			{
				if (StringMatchUtil.isPrefixMatch(s,comp.name) && !matches.contains(comp))
				{
					matches.add(comp);
				}

				if (matches.size() >= numResults)
					break;
			}

			// then any other match

			for (Contact comp : src)
			{
				// This pass tests the limit before matching, whereas the two passes above test it
				// after adding.
				if (matches.size() >= numResults) 
					break;
				
				if (StringMatchUtil.isMatch(s,comp.name) && !matches.contains(comp))
				{
					matches.add(comp);
				}
			}
		}

		return matches;
	}
}
