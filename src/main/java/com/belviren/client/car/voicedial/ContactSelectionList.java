/*
 * Lists the contacts that matched a spoken name so the user can pick one, by tapping or through a
 * spoken update action. When attached, it trims the spoken text to the words shared by the matches
 * and shows it. It then speaks a "which" prompt built from that text and the controller's command
 * for this item, keeping the request as autoListenRequest. Every pick goes to onContactSelected: a
 * tap passes no phone type, while a spoken update passes the action's PhoneType. initialize must
 * run before attach, because the trimming reads contactList and spokenText.
 */
package com.belviren.client.car.voicedial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.car.CarScrollableItem;
import com.belviren.client.car.tts.CarTTSManager;
import com.belviren.client.contacts.ContactMatch;
import com.belviren.client.vlservice.response.Action;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class ContactSelectionList extends CarScrollableItem {
	
	private TextView textView;
	private ListView listView;
	private Vector<ContactMatch> contactList;
	private ArrayList<ItemWrapper> items;
	private ContactSelectionListActionListener listener;
	private String spokenText;
	
	public ContactSelectionList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		textView = (TextView)findViewById(R.id.text);
		listView = (ListView)findViewById(R.id.list_view);
	}
	
	/**
	 * Compares the action's "To" value, ignoring case, with each display name, either on its own
	 * or prefixed by the spoken text and a space. For example, spoken "John" with To "Smith"
	 * selects "John Smith". The first match in list order is reported and returns true; a null To
	 * or no match returns false. After attach, spokenText is already the trimmed value.
	 */
	@Override
	public boolean handleUpdatePage(Action action) {
		String contact = action.getStringParamValue("To");
		String type = action.getStringParamValue("PhoneType");
		
		if(contact!=null)
		{
			for(int i=0;i < items.size();i++)
			{
				if(items.get(i).item.primaryDisplayName.equalsIgnoreCase(contact))
				{
					listener.onContactSelected(this, items.get(i).item, type);
					return true;
				}
				else if(items.get(i).item.primaryDisplayName.equalsIgnoreCase(spokenText + " " + contact))
				{
					listener.onContactSelected(this, items.get(i).item, type);
					return true;
				}
				
			}
		}
		return false;
	}
	
	public void initialize(Vector<ContactMatch> contactList, String spokenText, final ContactSelectionListActionListener listener) {
		this.listener = listener;
		this.contactList = contactList;
		this.spokenText = spokenText;
		// Wrappers let ArrayAdapter show names through toString while keeping each ContactMatch.
		// Their order mirrors contactList, so a click position indexes items directly.
		items = new ArrayList<ItemWrapper>(contactList.size());
		for (int i = 0; i < contactList.size(); i++)
			items.add(new ItemWrapper(contactList.get(i)));
		
		listView.setAdapter(new ArrayAdapter<ItemWrapper>(getContext(),
				R.layout.car_item_contact_name, R.id.item_heading, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onContactSelected(ContactSelectionList.this, items.get(position).item, null);
			}
		});
	}
	
	@Override
	public void onDelegateAttached() {
		super.onDelegateAttached();
		
		trimSpokenTextBasedOnMatches();
		textView.setText(spokenText);
		// The format string receives two arguments: the trimmed spoken text and the command for
		// this item.
		String tts = String.format(getResources().getString(R.string.car_voicedial_which), spokenText, controller.getCommandForItem(this));
		autoListenRequest = CarTTSManager.speakCachedNotification(tts, delegate);
	}
	
	/**
	 *  Trims the spoken text so it only keeps the words that occur in the
	 *  names of the matched contacts. A spoken word is dropped as soon as one
	 *  matched name doesn't contain it; trimming stops once a single word is left.
	 */
	private void trimSpokenTextBasedOnMatches(){
		// Splits on single spaces; a one-word phrase is kept unchanged.
		String spokenTextArr[] = this.spokenText.split(" ");
		
		if(spokenTextArr.length == 1){
			return;
		}else{
			Vector<String> spokenTexts = new Vector<String>();
			int i;
			for(i=0; i< spokenTextArr.length;i++){
				spokenTexts.add(spokenTextArr[i].trim());
			}
			
			// Words are removed from this copy while spokenTexts is being iterated, so the
			// iterator never sees a change. Vector.remove drops only the first equal string, and
			// removing a word that is already gone has no effect.
			Vector<String> copySpokenTexts = (Vector<String>)spokenTexts.clone();
		
			for(i=0; i<this.contactList.size();i++){
				ContactMatch item = this.contactList.get(i);
				String itemNameArr[] = item.primaryDisplayName.split(" ");
				Iterator iter = spokenTexts.iterator();
			
				while(iter.hasNext()){
					String spokenWord = (String)iter.next();
					String itemName;
					boolean foundSpokenWord = false;
					int j;
					
				    for(j=0; j< itemNameArr.length;j++){
				    itemName = itemNameArr[j];
					    // A case-insensitive substring test: spoken "jo" counts as found in
					    // "John". A word survives a contact if any part of that contact's name
					    // contains it.
					    if(itemName.toLowerCase().indexOf(spokenWord.toLowerCase()) != -1 ){
					    	foundSpokenWord = true;
					   		break;
					    }
					}
					
					if(!foundSpokenWord){
						//this name doesn't contain the spoken word, so remove it.
						copySpokenTexts.remove(spokenWord);
						// For example, spoken "John Smith" with matches "John Smith" and "John
						// Doe": "Smith" is missing from "John Doe", so "John" is left and becomes
						// spokenText immediately.
						if(copySpokenTexts.size() == 1){
							//break out all together if by removing the word we are left with a single word.
							spokenText = copySpokenTexts.firstElement();
							return;
						}
					}
				}
			}
			
			//loop through the left over text and assign it to the class member.
			spokenText = "";
			// When two or more words survive, they are rejoined with single spaces and the
			// trailing space is trimmed. For example, "ann marie lee" stays whole if every match
			// contains all three words.
			Iterator iter = copySpokenTexts.iterator();
			while(iter.hasNext()){
				spokenText += (String)iter.next() + " ";
			}
			
			spokenText = spokenText.trim();
		}
	}
	
	/**
	 * toString supplies the text that the ArrayAdapter writes into item_heading.
	 */
	private static final class ItemWrapper {
		private final ContactMatch item;
		
		private ItemWrapper(ContactMatch item) {
			this.item = item;
		}
		
		@Override
		public String toString() {
			return item.primaryDisplayName;
		}
	}
	
	/**
	 * phoneType is null for taps; for spoken updates it is the action's PhoneType value, which can
	 * itself be null.
	 */
	public interface ContactSelectionListActionListener {
		void onContactSelected(ContactSelectionList item, ContactMatch data, String phoneType);
	}
}
