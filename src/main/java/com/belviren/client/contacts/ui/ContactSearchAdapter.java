/*
 * Adapts contact search results to a list and keeps its own vector, into which incoming matches
 * are copied. onStartSearch records the query, clears the list and sets the searching flag;
 * setContactMatches fills the list; onFinishSearch clears the flag. While the list is empty, the
 * single row says "searching" or shows the no-match text with the query, depending on that flag.
 * Match rows reuse convertView only when it has a name field.
 */
package com.belviren.client.contacts.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.contacts.ContactMatch;
import com.belviren.client.util.ContactUtil;

import java.util.Vector;

public class ContactSearchAdapter extends BaseAdapter {
	private final Context context;

	private boolean searching;
	private String query;

	/**
	 * Owned here; setContactMatches copies elements, so later changes to the caller's vector don't
	 * show up.
	 */
	private final Vector<ContactMatch> contacts;

	private Drawable genericContactPhoto;

	public ContactSearchAdapter(Context context) {
		this.contacts = new Vector<ContactMatch>();
		this.context = context;
	}

	public void setContactMatches(Vector<ContactMatch> contacts) {
		this.contacts.removeAllElements();
		this.contacts.addAll(contacts);
		notifyDataSetChanged();
	}

	public Vector<ContactMatch> getContacts() {
		return contacts;
	}

	public void onStartSearch(String query) {
		this.query = query;
		searching = true;
		contacts.removeAllElements();
		notifyDataSetChanged();
	}

	/**
	 * Does not notify the list, so the no-match row appears only at the next redraw.
	 */
	public void onFinishSearch() {
		searching = false;
	}

	/**
	 * One placeholder row when empty.
	 */
	public int getCount() {
		return contacts.isEmpty() ? 1 : contacts.size();
	}

	public Object getItem(int position) {
		return (Integer) position;
	}

	public long getItemId(int position) {
		return (long) position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (contacts.isEmpty()) {
			if (searching) {
				v = View.inflate(context, R.layout.contact_text_item, null);
				TextView textView = (TextView) v.findViewById(R.id.text);
				textView.setText(context
						.getString(R.string.contact_search_adapter_searching));
			} else {
				v = View.inflate(context, R.layout.contact_text_item, null);
				TextView textView = (TextView) v.findViewById(R.id.text);
				String txt = String.format(
						context.getString(R.string.contact_search_adapter_no_match),
						query);
				textView.setText(txt);
			}

		} else {
			// Placeholder rows have no R.id.name, so a recycled placeholder is never reused as a
			// contact row.
			if (convertView == null || convertView.findViewById(R.id.name) == null) {
				v = View.inflate(context, R.layout.contact_item, null);
			} else {
				v = convertView;
			}

			ContactMatch contact = contacts.elementAt(position);

			TextView nameView = (TextView) v.findViewById(R.id.name);
			ImageView badge = (ImageView) v.findViewById(R.id.badge);

			nameView.setText(contact.primaryDisplayName);

			Bitmap photo = ContactUtil.getPhotoForContactId(
					contact.primaryContactID, context);
			if (photo != null) {
				badge.setImageBitmap(photo);
			} else {
				// Loaded on first need and shared by every row that has no photo.
				if (genericContactPhoto == null) {
					genericContactPhoto = context.getResources().getDrawable(
							R.drawable.blank_contact);
				}
				badge.setImageDrawable(genericContactPhoto);
			}
		}

		return v;
	}
}
