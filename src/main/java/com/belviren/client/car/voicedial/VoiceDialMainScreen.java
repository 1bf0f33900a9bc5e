/*
 * Car-mode voice-dial screen with two tabs, recent calls and starred contacts, which share one
 * ListView. onFinishInflate wires the tab buttons and restores the last-chosen tab from the
 * "car_vd_last_was_recents" setting. showRecents and showFavorites restyle both buttons, save the
 * choice and swap in a new adapter while nulling the other one, so at most one adapter field is
 * set at a time. onShown and the tab clicks then ask that adapter to populate asynchronously.
 * Tapping a row sends a name, phone type and number to the listener set by initialize, so
 * initialize must run before rows can be tapped.
 */
package com.belviren.client.car.voicedial;

import android.content.Context;
import android.provider.CallLog.Calls;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.asr.AndroidSRContext;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.CarScrollableItem;
import com.belviren.client.car.Hints;
import com.belviren.client.car.util.ContactDetailPopupAdapter;
import com.belviren.client.car.util.BelvirenContactAdapter;
import com.belviren.client.contacts.ContactLookupType;
import com.belviren.client.contacts.ContactMatch;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.settings.Settings;
import com.belviren.client.ui.UIUtils;
import com.belviren.client.util.ContactUtil;

import java.util.EnumSet;
import java.util.Vector;

public class VoiceDialMainScreen extends CarScrollableItem {
	/**
	 * Callback through which rows hand a chosen contact number off for dialing; type and value
	 * come from the same phone-data entry.
	 */
	public interface VoiceDialScreenListener {
		public void onDialContactImmediately(VoiceDialMainScreen source, String name, int type, String value);
	}
	
	private VoiceDialScreenListener listener;
	
	private Button recentBtn;
	private Button favoritesBtn;
	private ListView listView;
	
	/**
	 * After onFinishInflate exactly one of these two is non-null, marking the visible tab; null
	 * marks the hidden tab, and the click handlers test for that.
	 */
	private RecentsAdaptor recentAdaptor;
	private FavoritesAdaptor favoritesAdaptor;
	
	public VoiceDialMainScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initialize(VoiceDialScreenListener listener) {
		this.listener = listener;
	}
	
	public boolean displayLabel() {
		return true;
	}
	
	public String getRecoButtonDisplayLabel() {
		return getResources().getString(R.string.car_voicedial_recobutton_voice_dial);
	}
	
	public boolean removeOnTaskStart() {
		return false;
	}
	
	public int getHintDelay() {
		return 7500;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		recentBtn = (Button)findViewById(R.id.recent_btn);
		favoritesBtn = (Button)findViewById(R.id.favorites_btn);
		listView = (ListView)findViewById(R.id.list_view);
		
		recentBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The null check makes a tap on the tab already shown do nothing; only switching
				// tabs builds a new adapter and starts loading.
				if(recentAdaptor == null) {
					showRecents();
					// showRecents has just assigned recentAdaptor, so it is non-null here.
					recentAdaptor.populateAsync();
				}
			}
		});
		
		favoritesBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(favoritesAdaptor == null) {
					showFavorites();
					favoritesAdaptor.populateAsync();
				}
			}
		});
		
		// Recents is the default when nothing has been saved yet; no populate happens here, since
		// loading is left to onShown.
		if(Settings.getBoolean("car_vd_last_was_recents", true)) {
			showRecents();
		} else {
			showFavorites();
		}
	}
	
	private void showRecents() {
		Settings.setBoolean("car_vd_last_was_recents", true);
		recentBtn.setBackgroundResource(R.drawable.car_item_header_selected);
		favoritesBtn.setBackgroundResource(R.drawable.car_item_header_unselected);
		recentBtn.setTextColor(0xFFFFFFFF);
		favoritesBtn.setTextColor(0xFF808080);
		recentBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.clock_white), null);
		favoritesBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.star_gray), null);
	    recentBtn.setPadding(0,0,UIUtils.convertDipsToPixels(getResources(), 10),0);
	    favoritesBtn.setPadding(0,0,UIUtils.convertDipsToPixels(getResources(), 10),0);
		// Nulling the other adapter keeps the rule that only the visible tab has an adapter, which
		// onShown and the click guards rely on.
		favoritesAdaptor = null;
		recentAdaptor = new RecentsAdaptor();
		listView.setAdapter(recentAdaptor);
	}
	
	@Override
	public void onShown() {
		// Reloads whichever tab is active each time the screen is shown; because the show methods
		// null the other adapter, only one branch can apply.
		if(recentAdaptor != null)
			recentAdaptor.populateAsync();
		else if(favoritesAdaptor != null)
			favoritesAdaptor.populateAsync();
	}
	
	private void showFavorites() {
		Settings.setBoolean("car_vd_last_was_recents", false);
		recentBtn.setBackgroundResource(R.drawable.car_item_header_unselected);
		favoritesBtn.setBackgroundResource(R.drawable.car_item_header_selected);
		recentBtn.setTextColor(0xFF808080);
		favoritesBtn.setTextColor(0xFFFFFFFF);
		recentBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.clock_gray), null);
		favoritesBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.star_white), null);
	    recentBtn.setPadding(0,0,UIUtils.convertDipsToPixels(getResources(), 10),0);
	    favoritesBtn.setPadding(0,0,UIUtils.convertDipsToPixels(getResources(), 10),0);
		favoritesAdaptor = new FavoritesAdaptor();
		recentAdaptor = null;
		listView.setAdapter(favoritesAdaptor);
		favoritesAdaptor.notifyDataSetChanged();
	}

	@Override
	public SRContext getSRContext() {
		return new AndroidSRContext("vp_car_main_dial");
	}

	@Override
	public TTSRequest getSpokenPrompt() {
		return TTSRequest.getPrompt(R.string.who_would_you_like_to_call, getContext());
	}

	@Override
	public String getShownPrompt() {
		return getResources().getString(R.string.who_would_you_like_to_call);
	}
	
	@Override
	public boolean lockScreenOnStartListen() {
		return true;
	}
	
	@Override
	public boolean supportsHints() {
		return true;
	}
	
	@Override
	public String getRandomHint() {
		return Hints.getRandomHintForType(1);
	}
	
	
	/// Adaptors
	private class RecentsAdaptor extends BelvirenContactAdapter {
		private RecentsAdaptor() {
			// Gives the base adapter the no-recent-calls string from resources.
			super(getContext(), getResources().getString(R.string.car_voicedial_no_recent_called));
		}

		@Override
		protected Vector<ContactMatch> fetchContacts() {
			return ContactUtil.getRecentlyCalledContacts(getContext());
		}
		
		@Override
		public View getRowView(int position, View v, ViewGroup parent) {
			// A new row view is inflated on every call; the recycled view v is not reused.
			View view = View.inflate(getContext(), R.layout.car_item_vd_recent, null);
			// Items from getRecentlyCalledContacts are expected to be RecentBelvirenContact. Any
			// other type fails this cast.
			final ContactUtil.RecentBelvirenContact contact = (ContactUtil.RecentBelvirenContact) getContact(position);
			
			TextView name = (TextView) view.findViewById(R.id.text_name);
			TextView dateLastContacted = (TextView) view.findViewById(R.id.text_time);
			
			name.setText(contact.primaryDisplayName);
			
			// The time is shown relative to now at minute resolution, switching to an absolute
			// date and time once it is more than a day old, with abbreviated units.
			dateLastContacted.setText(DateUtils.getRelativeDateTimeString(getContext(), contact.dateLastContacted, DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL));

			ImageView iv = (ImageView) view.findViewById(R.id.type_icon);
			// Any other call type leaves the icon as the layout defines it.
			switch(contact.callType) {
			case Calls.MISSED_TYPE:
				iv.setImageResource(R.drawable.ic_call_log_header_missed_call);
				break;
			case Calls.OUTGOING_TYPE:
				iv.setImageResource(R.drawable.ic_call_log_header_outgoing_call);
				break;
			case Calls.INCOMING_TYPE:
				iv.setImageResource(R.drawable.ic_call_log_header_incoming_call);
				break;
			}

			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Recents always dial the first phone entry, with no choice of number; the
					// contact must have at least one entry, since firstElement throws on an empty
					// Vector.
					listener.onDialContactImmediately(VoiceDialMainScreen.this, contact.primaryDisplayName, (contact.getPhoneData().firstElement()).type, (contact.getPhoneData().firstElement()).address);
				}
			});
			
			return view;
		}
	}
	
	private class FavoritesAdaptor extends BelvirenContactAdapter {
		private FavoritesAdaptor(){
			super(getContext(), getResources().getString(R.string.car_sms_no_favorites));
		}

		protected Vector<com.belviren.client.contacts.ContactMatch> fetchContacts() {
			// Only starred contacts with phone numbers are fetched, sorted by name.
			return ContactUtil.getStarredContacts(getContext(), ContactUtil.SortType.SORT_BY_NAME, EnumSet.of(ContactLookupType.PHONE_NUMBER));
		};
		
		@Override
		public View getRowView(int position, View v, ViewGroup parent) {
			View view = View.inflate(getContext(), R.layout.car_item_vd_favorite, null);
			final ContactMatch contact = getContact(position);
			
			TextView name = (TextView) view.findViewById(R.id.text_name);
			TextView number = (TextView) view.findViewById(R.id.text_number);
			TextView type = (TextView) view.findViewById(R.id.text_type);
			
			name.setText(contact.primaryDisplayName);
			
			// A contact with several details shows only its name, padded 10 dip above and below in
			// place of the hidden number and type lines; with two numbers, for example, the row
			// shows just the name.
			if(contact.getNumDetails() > 1) {
				number.setVisibility(View.GONE);
				type.setVisibility(View.GONE);
				int padding = UIUtils.convertDipsToPixels(getResources(), 10);
				name.setPadding(0, padding, 0, padding);
			} else {
				// With at most one detail, the first phone entry supplies the number and its type
				// label.
				number.setText(contact.getPhoneData().firstElement().address);
				type.setText(ContactUtil.getTypeString(getContext(), contact.getPhoneData().firstElement().type));
			}
			
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// One detail dials at once; otherwise a dialog titled with the call string
					// lists the details, and the chosen index which is used to pick the entry from
					// getPhoneData.
					if(contact.getNumDetails() == 1) {
						listener.onDialContactImmediately(VoiceDialMainScreen.this, contact.primaryDisplayName, (contact.getPhoneData().firstElement()).type, (contact.getPhoneData().firstElement()).address);		
					} else {
						ContactDetailPopupAdapter.showDetailSelectionDialog(contact, getContext(), getResources().getString(R.string.call), new ContactDetailPopupAdapter.ContactDetailPopupAdapterListener() {
							public void onContactDetailClicked(ContactMatch contact, int which) {
								listener.onDialContactImmediately(VoiceDialMainScreen.this, contact.primaryDisplayName, (contact.getPhoneData().get(which)).type, (contact.getPhoneData().get(which)).address);
							}
						});
					}
				}
			});
			
			return view;
		}

	}
}
