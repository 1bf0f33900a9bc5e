/*
 * Feeds a contact list with matches from a ContactMatcher, optionally preceded by a "call
 * <number>" row. notifyQueryUpdated stores the query, decides whether the stripped query is long
 * enough to offer as a raw number, and then calls notifyDataSetChanged. That call copies the
 * matcher's current sorted results and marks the adaptor busy until notifyContactMatchFinished
 * clears the flag. While no matches exist, the busy flag and the query pick the text of a single
 * placeholder row. When a raw number is shown, the getView and onItemClick methods treat row 0 as
 * the call row and shift every other position down by one before indexing the matches.
 */
package com.belviren.client.superdialer;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.belviren.client.R;
import com.belviren.client.contacts.ContactData;
import com.belviren.client.contacts.ContactMatch;
import com.belviren.client.contacts.ContactMatcher;
import com.belviren.client.superdialer.items.ItemContactView;
import com.belviren.client.superdialer.items.ItemTextWithAccessoryView;
import com.belviren.client.util.StringUtils;

import java.util.Vector;

public class ContactsListAdaptor
	extends		BaseAdapter
	implements	AdapterView.OnItemClickListener,
				AdapterView.OnItemLongClickListener {
	
	/**
	 * Snapshot of the matcher's results, replaced on each notifyDataSetChanged; getView and
	 * onItemClick index into it.
	 */
	private final Vector<ContactMatch>	matches = new Vector<ContactMatch>();
	private final Context			context;
	private final ContactMatcher	contactMatcher;
	private final ContactClickListener		listener;
	/**
	 * True from a data refresh until notifyContactMatchFinished, so the empty row reads
	 * "searching" rather than "no matches" while matching runs.
	 */
	private boolean					busy;
	/**
	 * Non-null only when the stripped query is longer than five characters; its presence adds the
	 * leading call row.
	 */
	private String					rawPhoneNumber;
	private String					query; 
	
	public ContactsListAdaptor(Context context, ContactMatcher cm, ContactClickListener listener){
		this.context = context;
		this.contactMatcher = cm;
		this.listener = listener;
		busy = false;
	}
	
	/**
	 * Refreshes the snapshot before notifying, so the list never reads a vector that is out of
	 * step with the counts it reports.
	 */
	public void notifyDataSetChanged(){
		matches.removeAllElements();
		if (contactMatcher.getSortedContacts() != null) {
			matches.addAll(contactMatcher.getSortedContacts());
		}
		busy = true;
		super.notifyDataSetChanged();
	}
	
	public void notifyContactMatchFinished() {
		busy = false;
		super.notifyDataSetChanged();
	}
	
    @Override
	public boolean hasStableIds() { return false; }
    
    /**
     * Always non-empty, because getCount always reports at least one row.
     */
    public boolean isEmpty() { return false; }    
    
    /**
     * -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so rows are not recycled, which fits getView
     * building a new view every time.
     */
    public int getItemViewType(int position){ return -1; }

	/**
	 * Example: 3 matches plus a raw number gives 4 rows; 0 matches and no number gives the single
	 * placeholder row.
	 */
	public int getCount(){
		int count = 0;
		// number of matches
		if(matches.size() > 0)
			count = matches.size();
		
		if(rawPhoneNumber != null)
			count++;
		
		// item for "no matches"
		if(count == 0)
			count = 1;
		
		return count;
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		View v;
		
		if(rawPhoneNumber != null) {
			if(position == 0){
				ItemTextWithAccessoryView item = ItemTextWithAccessoryView.create(context, "", R.drawable.call_icon);
				String s = context.getResources().getString(R.string.call) + " " + rawPhoneNumber;
				item.getTextView().setText(s);
				item.showImageAccessory();
				return item;
			} else {
				// Shifts past the call row, so list position 1 maps to matches[0].
				position--;
			}
		}
		
		if(matches.size() > 0){
			ContactMatch	match = matches.get(position);
			ItemContactView contact = ItemContactView.create(context, match, 1);
			v = contact;
			contact.setTag(match);
		} else {
			ItemTextWithAccessoryView text;
			// A blank query shows the "no query" prompt; otherwise the busy flag chooses between
			// the searching text and the no-matches text with the query filled in.
			if(!StringUtils.isNullOrWhiteSpace(query)){
				if(busy)
					text = ItemTextWithAccessoryView.createTextOnly(context, context.getResources().getString(R.string.contact_search_adapter_searching));
				else
					text = ItemTextWithAccessoryView.createTextOnly(context, 
						                   					 String.format(context.getResources().getString(R.string.superdialer_no_matches), query));
			} else {
				text = ItemTextWithAccessoryView.createTextOnly(context, context.getResources().getString(R.string.superdialer_no_query_contact));
			}
			text.getTextView().setGravity(Gravity.CENTER);
			v = text;
		}
		return v;
	}
	
	public Object getItem(int position){ return position; }

	public long getItemId(int position){ return position; }
	
	public void notifyQueryUpdated(CharSequence query){
		rawPhoneNumber = null;
		this.query = query.toString();
		// Separators are removed first, so "555-12" counts as six characters and gets offered as a
		// number.
		String strippedPhoneNumber = PhoneNumberUtils.stripSeparators(this.query);
		if(strippedPhoneNumber.length() > 5)
			rawPhoneNumber = strippedPhoneNumber;
			
		this.notifyDataSetChanged();
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(rawPhoneNumber != null){
			if(position == 0) {
				listener.onRawPhoneNumberClicked(rawPhoneNumber); 
				return;
			} else {
				// The same one-row shift as in getView, so a click lands on the match that was
				// drawn there.
				position--;
			}
		}
		
		// A click on the placeholder row does nothing.
		if(matches.size() == 0) {
			return;
		}
		
		ContactMatch contact = matches.get(position);
			
		listener.onContactClicked(contact); 
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}
	
	public static interface ContactClickListener {
		void onContactClicked(ContactMatch match);
		void onContactPhoneNumberClicked(ContactData contact);
		void onRawPhoneNumberClicked(String phoneNumber);
	}
}
