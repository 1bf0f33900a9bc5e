/*
 * Lists one contact's phone entries by type and number so the user can choose which to call. On
 * first showing, it speaks a question naming all the types. If two entries share a type, it speaks
 * a prompt naming that repeated type instead. setIgnoreTTS suppresses this prompt. A tap, or a
 * spoken PhoneType that matches exactly one entry, reports the chosen ContactData to the listener.
 * Several matches open a selection dialog, and none gives a spoken "no matching type" message.
 * Speech updates compare English type names from getTypeStringEN, while the display and prompts
 * use the localized getTypeString.
 */
package com.belviren.client.car.voicedial;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.audio.MultiPartAudioRequest;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.CarScrollableItem;
import com.belviren.client.car.tts.CarTTSManager;
import com.belviren.client.car.util.ContactDisplayItemPopupAdapter;
import com.belviren.client.contacts.ContactData;
import com.belviren.client.contacts.ContactMatch;
import com.belviren.client.ui.MultipleFieldArrayAdaptor;
import com.belviren.client.ui.MultipleFieldResource;
import com.belviren.client.util.ContactUtil;
import com.belviren.client.vlservice.response.Action;

import java.util.ArrayList;
import java.util.Vector;

public class PhoneTypeList extends CarScrollableItem {
	
	private TextView textView;
	private ListView listView;
	private ContactMatch item;
	private ArrayList<ItemWrapper> items;
	private PhoneTypeListActionListener listener;
	private TextView cmdView;
	
	public PhoneTypeList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		textView = (TextView)findViewById(R.id.text);
		listView = (ListView)findViewById(R.id.list_view);
	}
	
	/**
	 * Wraps each phone entry in order, so a list position maps straight to the entry passed to
	 * onPhoneTypeSelected.
	 */
	public void initialize(final ContactMatch item, final PhoneTypeListActionListener listener) {
		this.item = item;
		this.listener = listener;
		this.items = new ArrayList<ItemWrapper>(item.getPhoneData().size());
		for (int i = 0; i < item.getPhoneData().size(); i++) {
			ContactData typeItem = item.getPhoneData().elementAt(i);
			items.add(new ItemWrapper(typeItem));
		}
		
		textView.setText(item.primaryDisplayName);
		listView.setAdapter(new MultipleFieldArrayAdaptor(getContext(),
				R.layout.car_item_phone_type,
				new int[] { R.id.item_heading, R.id.item_subheading }, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onPhoneTypeSelected(PhoneTypeList.this, item, items.get(position).item);
			}
		});
	}
	
	/**
	 * Clearing the flag before the first onShown makes that showing look like a repeat, so no
	 * prompt is spoken.
	 */
	public void setIgnoreTTS() {
		shownForTheFirstTime = false;
	}
	
	@Override
	public void onShown() {
		// Captured before super.onShown may change it, so the prompt runs only on the first
		// showing.
		boolean firstShown = shownForTheFirstTime;
		super.onShown();
		
		Resources res = getResources();
		if (firstShown) {
			Vector<String> kinds = new Vector<String>();
			for (ItemWrapper item : items) {
				String typeStr = ContactUtil.getTypeString(getContext(), item.item.type);
				// The first repeated type ends the scan: a single "multiple" prompt naming that
				// type is spoken and the listing question is skipped. With types Mobile, Home,
				// Mobile, the scan stops at the second Mobile.
				if (kinds.contains(typeStr)) {
					String prompt = String.format(res.getString(R.string.car_voicedial_multiple), typeStr);
					CarTTSManager.speakCachedNotification(prompt, delegate);
					return;
				}
				kinds.add(typeStr);
			}
			// Joins every type but the last with commas, then adds the localized "or" string
			// before the last type. For example, Ann with Mobile and Home gives "Ann... Mobile, "
			// + or-string + "Home?". This needs at least one phone entry, because lastElement
			// throws on an empty Vector.
			String tts = item.primaryDisplayName + "... ";
			for (int i = 0; i < kinds.size() - 1; i++)
				tts += kinds.elementAt(i) + ", ";
			tts += res.getString(R.string.car_voicedial_or) + kinds.lastElement() + "?";
			MultiPartAudioRequest req = MultiPartAudioRequest.getMultipartRequest(
					TTSRequest.getNotification(R.string.car_tts_VD_MULTIPLE_TYPES_DEMAND, delegate.getActivity()),
					TTSRequest.getMessage(tts, delegate.getActivity()));
			// The second part, the spoken question, is kept as autoListenRequest.
			autoListenRequest = req.getLastRequest();
			delegate.speak(req);
		}
	}
	
	@Override
	public void onDelegateAttached() {
	    super.onDelegateAttached();
	    
	}
	
  /**
   * Finds and returns an array of contacts displays items that match the
   * requested type.
   * @return an array of matching typed contacts.
   */
  public static ContactData[] findMatchingDisplayItemsWithType(Context context, ContactMatch groupedItem, String type) {
    // Compares each entry's English type name with type, ignoring case, so "mobile" matches
    // "Mobile". The order from getPhoneData is kept, and an empty array means nothing matched.
    Vector<ContactData> items = new Vector<ContactData>();
    
    for (ContactData item : groupedItem.getPhoneData()) {
      String typeStr = ContactUtil.getTypeStringEN(item.type);
      if (type.equalsIgnoreCase(typeStr)) {
        items.add(item);
      }
    }

    return items.toArray(new ContactData[0]);
  }

	@Override
	public boolean handleUpdatePage(Action action) {
		// A null or empty PhoneType returns false, leaving the action unhandled. Any non-empty
		// value returns true, whatever the match count.
		String type = action.getStringParamValue("PhoneType");
    if (type != null && type.length() > 0) {
      final ContactData[] matchingItems = findMatchingDisplayItemsWithType(getContext(), item, type);
      if (matchingItems.length == 1) {
        // there is only one match... just call it.
        listener.onPhoneTypeSelected(this, item, matchingItems[0]);
      } else if (matchingItems.length > 1) {
        // there are multiple items... pop the display.
    		  CarTTSManager.speakMultipartNotification(delegate,R.string.car_tts_VD_MULTIPLE_TYPES_DEMAND,
				  R.string.car_tts_VD_CHOOSE_TYPE_DEMAND);
        String call = getResources().getString(R.string.call);
        // Shows a dialog holding only the matching entries, and the pick is reported with this
        // list's contact. PhoneTypeList.this.item is needed because the callback parameter named
        // item hides the field.
        ContactDisplayItemPopupAdapter.showDetailSelectionDialog(matchingItems, getContext(), call, new ContactDisplayItemPopupAdapter.ContactDisplayItemPopupAdapterListener() {
          @Override
          public void onContactDisplayItemClicked(ContactData[] comboBox, ContactData item) {
            listener.onPhoneTypeSelected(PhoneTypeList.this, PhoneTypeList.this.item, item);
          }
        });
      } else {
      	// No match: a notification is spoken, followed by the requested type.
      	MultiPartAudioRequest req = MultiPartAudioRequest.getMultipartRequest(
  				TTSRequest.getNotification(R.string.car_tts_VD_NO_MATCHING_TYPE, delegate.getActivity()),
  				TTSRequest.getPhoneType(type, delegate.getActivity()));
  			delegate.speak(req);
      }
      return true;
    }
  	return false;
	}
	
	/**
	 * Not static because stringForResourceID needs the enclosing view's Context. It returns the
	 * localized type for the heading, the number for the subheading, and an empty string for any
	 * other id.
	 */
	private final class ItemWrapper extends MultipleFieldResource {
		private final ContactData item;
		
		private ItemWrapper(ContactData item) {
			this.item = item;
		}
		
		@Override
		public CharSequence stringForResourceID(int id) {
			return (id == R.id.item_heading)? ContactUtil.getTypeString(PhoneTypeList.this.getContext(), item.type) :
				(id == R.id.item_subheading)? item.address : "";
		}
	}

	/**
	 * contact is the ContactMatch this list was initialized with; data is the chosen phone entry.
	 */
	public interface PhoneTypeListActionListener {
		void onPhoneTypeSelected(PhoneTypeList item, ContactMatch contact, ContactData data);
	}
}
