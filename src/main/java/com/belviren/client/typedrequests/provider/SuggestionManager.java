/*
 * Wraps the suggestion service and the in-memory cache, and post-processes suggestion lists.
 * fetchSuggestions posts the typed text to the suggest URL, parses the JSON reply and caches it
 * under that text, and getSuggestionsFromCache reads cached lists back. expandSuggestions turns
 * suggestions with a contact variable into one suggestion per matching recent contact, and
 * removeDuplicateParsetypes filters by parse type.
 */
package com.belviren.client.typedrequests.provider;

import android.content.Context;

import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.util.ContactUtil;
import com.belviren.client.util.SimpleHttpClient;
import com.belviren.client.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class SuggestionManager
{
    public static final String EXPANSION_POSTFIX = "-Expansion";

    private final RecentContactsCache recentContactsCache = new RecentContactsCache();

    private final SuggestionCache suggestionCache = new SuggestionCache();

    public SuggestionManager()
    {
    }

    public synchronized ArrayList<Suggestion> getSuggestionsFromCache(String query, int numRequested)
    {
        return suggestionCache.getSuggestions(query,numRequested);
    }

    /**
     * Linear scan deciding duplicates by Suggestion.isSame.
     */
    public static boolean hasSuggestion(ArrayList<Suggestion> suggestions, Suggestion sugg)
    {
        boolean result = false;

        for (Suggestion n : suggestions)
        {
            if (n.isSame(sugg))
            {
                result = true;
                break;
            }
        }

        return result;
    }

    public ArrayList<Suggestion> fetchSuggestions(String query)
    {
        // A null query is sent and cached as empty text, which the cache treats as blank and
        // stores in the hotlist.
        if (query == null)
        {
            query = "";
        }

        StringBuffer queryBuf = new StringBuffer(200);
        queryBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        queryBuf.append("<SuggestionRequest Query=\"");
        // The query is user text placed inside an attribute. Escaping keeps a quote or ampersand
        // from ending it; for example, a"b is sent as a&quot;b.
        queryBuf.append(escapeXmlAttribute(query));
        queryBuf.append("\"/>");

        // The XML body is sent with postJSONRequest, and the reply is parsed by
        // Suggestion.parseJSON.
        String suggestionString =
            SimpleHttpClient.getInstance().postJSONRequest(
                SRServerDetails.getSuggestURL().url, queryBuf.toString());

        ArrayList<Suggestion> suggestions = Suggestion.parseJSON(suggestionString);

        suggestionCache.addSuggestions(query, suggestions);

        return suggestions;
    }

    // Escapes characters that would otherwise end or corrupt an XML attribute value
    private static String escapeXmlAttribute(String value)
    {
        StringBuffer escaped = new StringBuffer(value.length());
        // Each of the five special characters becomes its entity and every other character passes
        // through, so a<b becomes a&lt;b.
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&apos;");
                    break;
                default:
                    escaped.append(c);
                    break;
            }
        }
        return escaped.toString();
    }

    public ArrayList<Suggestion> expandSuggestions(ArrayList<Suggestion> suggestions, Context context, int max)
    {
        return expandSuggestions(suggestions,null,context,max);
    }

    /**
     * Returns a new list. Inputs are kept, except contact templates replaced by their expansions,
     * and non-contact suggestions may be edited in place.
     */
    public ArrayList<Suggestion> expandSuggestions(ArrayList<Suggestion> suggestions, String originalQuery, Context context, int max)
    {
        ArrayList<Suggestion> allSuggestions = new ArrayList<Suggestion>();

        for (Suggestion n : suggestions)
        {
            allSuggestions.add(n);

            if (n.hasContactVariable())
            {
                String query = n.getVariableValue("contact");
                if (query == null)
                {
                    query = "";
                }
                // A non-blank original query overrides the variable's current value as the contact
                // search text.
                if (!StringUtils.isNullOrWhiteSpace(originalQuery))
                {
                    query = originalQuery;
                }

                Vector<ContactUtil.Contact> matches = null;

                String parseType = n.getParseType();
                if (parseType == null)
                {
                    parseType = "";
                }

                // sms: and dial: parse types search recently texted or called contacts first. Any
                // other type, or no hits, falls back to recently contacted ones.
                if (parseType.startsWith("sms:"))
                {
                    matches = recentContactsCache.getRecentlyTextedContactNames(context, query, max);
                }
                else if (parseType.startsWith("dial:"))
                {
                    matches = recentContactsCache.getRecentlyCalledContactNames(context, query, max);
                }

                if (matches == null || matches.size() == 0)
                {
                    matches = recentContactsCache.getRecentlyContactedContactNames(context, query, max);
                }

                if (matches != null && matches.size() > 0)
                {
                    // The template is dropped only when there was search text. With empty text it
                    // stays ahead of its expansions, so a template plus three recent contacts
                    // gives four entries.
                    if (query.length() > 0)
                    {
                        allSuggestions.remove(n);
                    }
                    for (ContactUtil.Contact contact : matches)
                    {
                        Suggestion newNo = new Suggestion(n);
                        // Marks the copy as an expansion; SuggestionProvider.processResults later
                        // prefixes a provider name to this suffix.
                        newNo.sourceContentProvider = EXPANSION_POSTFIX;

                        String iconUrl = ContactUtil.getPhoto(context, contact.id);

                        newNo.setVariableValue("contact",contact.name);

                        if (StringUtils.isNullOrWhiteSpace(iconUrl))
                        {
                            iconUrl = "android.resource://com.belviren.client/2130837801";
                        }
                        newNo.setSecondaryIcon(iconUrl);
                        allSuggestions.add(newNo);
                    }
                }
            }
            else
            {
                // With any non-null original query, including empty text, every variable of the
                // suggestion is set to that text, changing the caller's object.
                if (originalQuery != null && n.hasVariable())
                {
                    Set<String> vars = n.getAllVariables();
                    for (String var : vars)
                    {
                        n.setVariableValue(var,originalQuery);
                    }
                }
            }
        }
        return allSuggestions;
    }

    /**
     * Sorts the given list in place and removes each suggestion whose parse type already appeared
     * earlier in that order; a null parse type counts as one type. Returns the same list object.
     */
    public static ArrayList<Suggestion> removeDuplicateParsetypes(ArrayList<Suggestion> suggestions)
    {
        Collections.sort(suggestions);

        Set<String> parsesTypes = new HashSet<String>();
        ArrayList<Suggestion> duplicates = new ArrayList<Suggestion>(parsesTypes.size());
        for (Suggestion n : suggestions)
        {
            if (!parsesTypes.add(n.getParseType()))
            {
                duplicates.add(n);
            }
        }

        for (Suggestion n : duplicates)
        {
            suggestions.remove(n);
        }

        return suggestions;
    }
}
