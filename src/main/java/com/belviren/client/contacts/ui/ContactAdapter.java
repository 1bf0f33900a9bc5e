/*
 * Shows contacts in a list that is filled from a background load, with two variants that differ in
 * whether the query is limited to favorites and in how they handle a missing photo. populateAsync
 * runs the subclass's fetchContacts on a new thread and posts the result to the main thread, where
 * setContacts stores it and notifies the list. While contacts is null, the only row shows a
 * loading message; when it is empty, the no-match message; otherwise each row comes from
 * getRowView. getCount reports one row for the null and empty cases so that this placeholder row
 * exists.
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
import com.belviren.client.contacts.ContactDBUtil;
import com.belviren.client.contacts.ContactMatch;
import com.belviren.client.contacts.ContactType;
import com.belviren.client.superdialer.items.SDItemTextWithAccessoryView;
import com.belviren.client.util.ActivityUtil;
import com.belviren.client.util.ContactUtil;

import java.util.Vector;

public abstract class ContactAdapter extends BaseAdapter {
	/**
	 * Null means not loaded yet and an empty vector means loaded with no matches; getView and
	 * getCount depend on that difference. Volatile so that a read on any thread sees the latest
	 * reference.
	 */
	protected volatile Vector<ContactMatch> contacts;

	protected final Context context;
	protected final String noMatchFoundMessage;
	protected final ContactType type;

	public ContactAdapter(Context context, String noMatchFoundMessage,
			ContactType type) {
		this.context = context;
		this.noMatchFoundMessage = noMatchFoundMessage;
		this.type = type;
	}

	/**
	 * Keeps the reference it is given and notifies the list, so it belongs on the main thread.
	 */
	public void setContacts(Vector<ContactMatch> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	public Vector<ContactMatch> getContacts() {
		return contacts;
	}

	@Override
	public int getCount() {
		// Example: null or empty gives 1 for the placeholder row; five contacts give 5.
		return (contacts == null || contacts.size() == 0) ? 1 : contacts.size();
	}

	@Override
	public Object getItem(int position) {
		// The item is just the boxed position; getContact returns the actual match.
		return (Integer) position;
	}

	/**
	 * Only valid while contacts is non-null and the position is in range; the placeholder row over
	 * an empty vector has no element to return.
	 */
	public ContactMatch getContact(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	/**
	 * Contacts are fetched off the main thread. The result is handed back to the main thread,
	 * because notifyDataSetChanged must run there. If the fetch throws, contacts keeps its
	 * previous value, or becomes empty if nothing was loaded yet.
	 */
	public void populateAsync() {
		// Each call starts a new thread, so when two loads overlap, the one that posts last
		// decides the contents.
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					final Vector<ContactMatch> contacts = fetchContacts();
					ActivityUtil.scheduleOnMainThread(new Runnable() {
						public void run() {
							setContacts(contacts);
						}
					});
				} catch (Exception e) {
					ActivityUtil.scheduleOnMainThread(new Runnable() {
						public void run() {
							if (ContactAdapter.this.contacts == null) {
								setContacts(new Vector<ContactMatch>());
							}
						}
					});
				}
			}
		}, "ContactAdapter Fetch");

		t.start();
	}

	/**
	 * Placeholder rows are built fresh each time; only real rows go to getRowView.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (contacts == null) {
			return SDItemTextWithAccessoryView
					.createTextOnly(context, context.getResources().getString(
							R.string.car_util_loading));
		} else if (contacts.isEmpty()) {
			return SDItemTextWithAccessoryView.createTextOnly(context,
					noMatchFoundMessage);
		} else {
			return getRowView(position, convertView, parent);
		}
	}

	/**
	 * Called on the worker thread started by populateAsync.
	 */
	protected abstract Vector<ContactMatch> fetchContacts();

	public abstract View getRowView(int position, View convertView,
			ViewGroup parent);

	public static class FavoritesAdapter extends ContactAdapter {
		/**
		 * Loaded on first need and then reused for every row that has no photo.
		 */
		private Drawable genericContactPhoto;

		public FavoritesAdapter(Context context, ContactType type) {
			super(context, context.getResources().getString(
					R.string.favorites_adapter_no_contacts), type);
		}

		protected Vector<ContactMatch> fetchContacts() {
			return ContactDBUtil
					.getRecentlyContactedContactsWithDetailsSorted(context, 20,
							true/* favorites only */, type);
		}

		public View getRowView(int position, View convertView, ViewGroup parent) {

			// Builds a new row on each call; convertView is not reused.
			View v = View.inflate(context, R.layout.contact_item, null);

			ContactMatch contact = contacts.elementAt(position);

			TextView nameView = (TextView) v.findViewById(R.id.name);
			ImageView badge = (ImageView) v.findViewById(R.id.badge);

			ContactMatch c = contacts.get(position);

			nameView.setText(c.primaryDisplayName);

			Bitmap photo = ContactUtil.getPhotoForContactId(
					contact.primaryContactID, context);
			if (photo != null) {
				badge.setImageBitmap(photo);
			} else {
				if (genericContactPhoto == null) {
					genericContactPhoto = context.getResources().getDrawable(
							R.drawable.blank_contact);
				}
				badge.setImageDrawable(genericContactPhoto);
			}

			return v;
		}
	}

	/**
	 * Unlike FavoritesAdapter, it fetches all recent contacts and sets no fallback image when a
	 * photo is missing.
	 */
	public static class RecentsAdapter extends ContactAdapter {
		public RecentsAdapter(Context context, ContactType type) {
			super(context, context.getResources().getString(
					R.string.recents_adapter_no_contacts), type);
		}

		protected Vector<ContactMatch> fetchContacts() {
			return ContactDBUtil
					.getRecentlyContactedContactsWithDetailsSorted(context, 20,
							false/* all */, type);
		}

		public View getRowView(int position, View convertView, ViewGroup parent) {

			View v = View.inflate(context, R.layout.contact_item, null);

			ContactMatch contact = contacts.elementAt(position);

			TextView nameView = (TextView) v.findViewById(R.id.name);
			ImageView badge = (ImageView) v.findViewById(R.id.badge);

			ContactMatch c = contacts.get(position);

			nameView.setText(c.primaryDisplayName);

			Bitmap photo = ContactUtil.getPhotoForContactId(
					contact.primaryContactID, context);
			// With no photo, the badge keeps whatever its layout sets.
			if (photo != null) {
				badge.setImageBitmap(photo);
			}

			return v;
		}
	}
}
