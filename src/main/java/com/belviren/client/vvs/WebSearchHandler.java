/*
 * Turns a web-search voice action into an Intent. It reads the Search parameter, with null treated
 * as empty, and passes the label and the query to VVSDispatcher.addTTS. It then returns either a
 * view Intent for a fixed link or an ACTION_WEB_SEARCH Intent that carries the query.
 */
package com.belviren.client.vvs;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;

public class WebSearchHandler extends VVSAction
{
	public Intent execute()
	{
		
		String searchString = m_Action.getStringParamValue("Search");
		if (searchString == null)
			searchString = "";

		VVSDispatcher.addTTS("Web Search");
		if (searchString.length() > 0)
			VVSDispatcher.addTTS(searchString);

		Intent intent = null; 
		String mode = "Google";
		String link = null;

		// An empty query gets a fixed home-page link; a non-empty query leaves link null here, so
		// the else branch below builds a search Intent.
		if ("Google".equalsIgnoreCase(mode))
		{
			if (searchString.length() == 0) 
				link = "http://www.google.com"; 
		}
		else if ("Yahoo".equalsIgnoreCase(mode))                     
			link = "http://us.m2.yahoo.com/w/onesearch?.tsrc=belviren&submit=oneSearch&first=1&p={query}";
		else if ("Bing".equalsIgnoreCase(mode)) 
			link = "http://m.bing.com/TouchCommonPage.aspx?q={query}&go=&d=&dl=&a=results&MID=1&asq=&asems=";

		// Substitutes the query for the {query} placeholder; the text is inserted as given,
		// without URL encoding.
		if (null != link)
			link = link.replace("{query}", searchString);

		if (link != null)
		{
			intent =  new Intent(Intent.ACTION_VIEW, Uri.parse(link.toString()));
		}
		else
		{
	        intent =
	        	new Intent(Intent.ACTION_WEB_SEARCH);
	        // The query extra is added only when the query is non-empty.
	        if (searchString.length() > 0)
		        intent.putExtra(SearchManager.QUERY, searchString);
		}
		
		return(intent);
	}
}
