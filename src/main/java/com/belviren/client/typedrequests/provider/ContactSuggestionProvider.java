/*
 * Builds contact suggestions from the contacts provider, filtered by name when text is typed. Only
 * named contacts in visible groups are kept, and the most recently contacted come first. query
 * builds the URI and the cursor; buildContacts walks the rows and makes a second query per contact
 * to fetch its company name as the secondary text. Results are capped at two whatever count is
 * requested.
 */
package com.belviren.client.typedrequests.provider;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;

import com.belviren.client.util.ContactUtil;
import com.belviren.client.util.StringUtils;

import java.util.ArrayList;

public class ContactSuggestionProvider extends SuggestionProvider
{
	public final static String NAME = "ContactSuggestionProvider";

	private static final float SCORE_CONTACTS = 0.50f;
	private static final float SCORE_CONTACT_EXACT_MATCH_BUMP = 1.00f;

	ContactSuggestionProvider(int maxResults)
	{
		super(maxResults);
	}

	@Override
	public String getName()
	{
		return NAME;
	}

	@Override
	protected ArrayList<Suggestion> query(Context context, String filter, int numResults) 
	{
		Cursor cur = null;
		ArrayList<Suggestion> suggestions = new ArrayList<Suggestion>();

		try 
		{
			String projection[] = 
				new String[] {
					Contacts._ID,
					Contacts.DISPLAY_NAME,
					Contacts.PHOTO_ID,		
					Contacts.LAST_TIME_CONTACTED,
			};

			// contact suggestions are always limited to two entries
			int limit = 2;
			Uri uri = null;
			// A blank filter lists all contacts; otherwise the filter is appended as a path
			// segment of the filter URI. Both URIs carry the limit as a query parameter, e.g.
			// limit=2.
			if (StringUtils.isNullOrWhiteSpace(filter))
			{
				uri = Contacts.CONTENT_URI.buildUpon()
						.appendQueryParameter(
								ContactsContract.LIMIT_PARAM_KEY,
								Integer.toString(limit))
								.build();
			}
			else
			{
				uri = Contacts.CONTENT_FILTER_URI.buildUpon()
						.appendPath(filter)
						.appendQueryParameter(
								ContactsContract.LIMIT_PARAM_KEY,
								Integer.toString(limit))
								.build();
			}

			// The selection drops contacts with an empty display name or outside visible groups,
			// and the sort order puts the most recently contacted first.
			cur = context.getContentResolver().query(
					uri,
					projection,
					ContactsContract.Contacts.DISPLAY_NAME + " <> '' AND " + ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1",
					null,
					Contacts.LAST_TIME_CONTACTED + " DESC");

			buildContacts(cur, suggestions, limit, context);
		}
		catch (Exception ex)
		{
			// Any failure returns whatever buildContacts had already added, possibly nothing; the
			// finally block still closes the cursor.
			return suggestions;
		}
		finally
		{
			if (cur != null)
				cur.close();
		}

		return suggestions;
	}

	/**
	 * Appends to the caller's list instead of returning a new one, which is why query can return a
	 * partial list after an exception.
	 */
	private void buildContacts(Cursor cur, ArrayList<Suggestion> suggestions, int numResults, Context context)
	{
		String actionString;

		if (cur != null && cur.getCount() > 0 && cur.moveToFirst())
		{
			int idxName = cur.getColumnIndex(Contacts.DISPLAY_NAME);
			int idxContactId = cur.getColumnIndex(Contacts._ID);

			do
			{
				String companyName = null;
				String icon = "";

				int contactId = cur.getInt(idxContactId);

				Uri uri = ContactUtil.getPhotoUri(context, contactId);
				if (uri != null)
					icon = uri.toString();

				// Contacts without a photo URI get a fixed drawable resource from this
				// application's package.
				if (icon.length() == 0)
					icon = "android.resource://com.belviren.client/2130837801";

				uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);

				actionString = uri.toString();

				String name = cur.getString(idxName);

				////////////////////// get contact company name //////////////////////

				String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";

				// Looks up the contact's Organization data rows. Only the first row's company is
				// used, and with no row the secondary text is an empty string.
				String[] params = { Integer.toString(contactId), ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };

				Cursor companyCur = context.getContentResolver().query(
						ContactsContract.Data.CONTENT_URI,
						null,
						where,
						params,
						null
						);

				companyName = companyCur.moveToFirst() ? companyCur.getString(companyCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)) : "";
				companyCur.close();

				Suggestion sugg = new Suggestion(name,
						companyName,
						icon,
						actionString,
						SCORE_CONTACTS);

				suggestions.add(sugg);
			}
			while (cur.moveToNext() && suggestions.size() < numResults);
		}
	}
}
