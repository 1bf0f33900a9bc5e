/*
 * Shows the SMS home screen with two tabs, recent inbox messages and starred contacts that have
 * phone numbers, and hands the tapped entry's name and address to its listener. Only one of the
 * two adaptors exists at a time. Showing a tab drops the other adaptor, and a tab button acts only
 * when its own adaptor is null, so tapping the open tab does nothing. The chosen tab is saved in
 * settings and restored when the layout is inflated. List data is loaded by populateAsync on a tab
 * switch or when the screen is shown. initialize must run before any row is tapped, because every
 * row click goes through the listener.
 */
package com.belviren.client.car.sms;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.asr.AndroidSRContext;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.CarScrollableItem;
import com.belviren.client.car.Hints;
import com.belviren.client.car.util.ContactDetailPopupAdapter;
import com.belviren.client.car.util.TextMessageAdapter;
import com.belviren.client.car.util.BelvirenContactAdapter;
import com.belviren.client.contacts.ContactData;
import com.belviren.client.contacts.ContactLookupType;
import com.belviren.client.contacts.ContactMatch;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.settings.Settings;
import com.belviren.client.ui.UIUtils;
import com.belviren.client.util.ContactUtil;
import com.belviren.client.util.DateUtil;
import com.belviren.client.util.SMSUtil;

import java.sql.Date;
import java.util.EnumSet;
import java.util.Vector;

public class SMSMainScreen extends CarScrollableItem {

	/**
	 * Receives the display name and address of the chosen recipient. For recent messages from
	 * unknown senders the name may be null or empty.
	 */
	public interface SMSMainScreenListener {
		
		public void onReplyToContact(SMSMainScreen mainView, String contactName, String address);
	}
	
	private SMSMainScreenListener listener;

	/**
	 * Once inflation ends, exactly one of these two adaptors is non-null, and that one marks the
	 * open tab.
	 */
	private FavoritesAdaptor favoritesAdaptor;
	private RecentsAdaptor recentAdaptor;
	
	private Button recentBtn;
	private Button favoritesBtn;
	private ListView listView;
	
	
	public SMSMainScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initialize(SMSMainScreenListener listener) {
		this.listener = listener;
	}
	
	@Override
	public boolean displayLabel() {
		return true;
	}

	@Override
	public boolean removeOnTaskStart() {
		return false;
	}

	@Override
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
			@Override
			public void onClick(View v) {
				// Creating the adaptor loads no data, so the click also starts populateAsync. A
				// tap on the tab that is already open finds its adaptor set and is ignored.
				if (recentAdaptor == null) {
					showRecents();
					recentAdaptor.populateAsync();
				}
			}
		});

		favoritesBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (favoritesAdaptor == null) {
					showFavorites();
					favoritesAdaptor.populateAsync();
				}
			}
		});
		
		// Recents is the default when no choice has been saved.
		if (Settings.getBoolean("car_sms_last_was_recents", true)) {
			showRecents();
		}
		else {
			showFavorites();
		}
	}
	
	
	@Override
	public void onDelegateAttached() {
		super.onDelegateAttached();
	}
	
	/**
	 * Reloads the open tab each time the screen is shown. onFinishInflate only creates the
	 * adaptor, so data arrives through this call or a tab click.
	 */
	@Override
	public void onShown() {
		if (recentAdaptor != null) recentAdaptor.populateAsync();
		else if (favoritesAdaptor != null) favoritesAdaptor.populateAsync();
	}
	
	private void showRecents() {
		// Saves the choice first, so the same tab opens the next time the screen is built.
		Settings.setBoolean("car_sms_last_was_recents", true);
		recentBtn.setBackgroundResource(R.drawable.car_item_header_selected);
		favoritesBtn.setBackgroundResource(R.drawable.car_item_header_unselected);
		
		recentBtn.setTextColor(Color.WHITE);
		favoritesBtn.setTextColor(0xFF808080);
		
		recentBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.clock_white), null);
		favoritesBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.star_gray), null);

		// Padding is set after the backgrounds because setting a background drawable can replace a
		// view's padding with the drawable's own. Both buttons keep 10 dp on the right, beside
		// their icon.
		recentBtn.setPadding(0, 0, UIUtils.convertDipsToPixels(getResources(), 10), 0);
		favoritesBtn.setPadding(0, 0, UIUtils.convertDipsToPixels(getResources(), 10), 0);
		
		// The other adaptor is dropped so the tab click handlers and onShown treat this tab as the
		// open one.
		favoritesAdaptor = null;
		recentAdaptor = new RecentsAdaptor();
		listView.setAdapter(recentAdaptor);
		recentAdaptor.notifyDataSetChanged();
	}
	
	private void showFavorites() {
		// Mirrors showRecents: it saves false, highlights the favorites button and makes the
		// favorites adaptor the only live one.
		Settings.setBoolean("car_sms_last_was_recents", false);
		recentBtn.setBackgroundResource(R.drawable.car_item_header_unselected);
		favoritesBtn.setBackgroundResource(R.drawable.car_item_header_selected);
		
		recentBtn.setTextColor(0xFF808080);
		favoritesBtn.setTextColor(Color.WHITE);
		
		recentBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.clock_gray), null);
		favoritesBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.star_white), null);

		recentBtn.setPadding(0, 0, UIUtils.convertDipsToPixels(getResources(), 10), 0);
		favoritesBtn.setPadding(0, 0, UIUtils.convertDipsToPixels(getResources(), 10), 0);
		
		favoritesAdaptor = new FavoritesAdaptor();
		recentAdaptor = null;
		listView.setAdapter(favoritesAdaptor);
		favoritesAdaptor.notifyDataSetChanged();
	}
	
	
	@Override
	public SRContext getSRContext() {
		return new AndroidSRContext("vp_car_main_sms");
	}	
	
	@Override
	public TTSRequest getSpokenPrompt() {
		return TTSRequest.getPrompt(R.string.car_sms_text_who, getContext());
	}

	@Override
	public String getShownPrompt() {
		return getResources().getString(R.string.car_sms_text_who);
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
		return Hints.getRandomHintForType(0);
	}
	
//====================================================================
// Favorites adaptor
//====================================================================
	
	private class FavoritesAdaptor extends BelvirenContactAdapter {

		private FavoritesAdaptor() {
			super(SMSMainScreen.this.getContext(), getResources().getString(R.string.car_sms_no_favorites));
		}
	
		@Override
		protected Vector<ContactMatch> fetchContacts() {
			return ContactUtil.getStarredContacts(SMSMainScreen.this.getContext(), ContactUtil.SortType.SORT_BY_NAME, EnumSet.of(ContactLookupType.PHONE_NUMBER));
		}

		@Override
		public View getRowView(int position, View v, ViewGroup parent) {
			View view = View.inflate(SMSMainScreen.this.getContext(), R.layout.car_item_sms_favorite, null);
			final ContactMatch contact = contacts.elementAt(position);

			TextView name = (TextView)view.findViewById(R.id.text_name);
			TextView number = (TextView)view.findViewById(R.id.text_number);
			TextView type = (TextView)view.findViewById(R.id.text_type);
			
			// The detail count decides both the row layout and the tap. One detail shows its
			// number and type label and replies directly. Several details hide both fields, pad
			// the name by 10 dp above and below, and open a picker when tapped.
			name.setText(contact.primaryDisplayName);
			
			//multiple details: hide number and type, pad the name instead
			if (contact.getNumDetails() > 1) {
				number.setVisibility(View.GONE);
				type.setVisibility(View.GONE);
			
				int padding = UIUtils.convertDipsToPixels(getResources(), 10);
				name.setPadding(0, padding, 0, padding);
			}
			else {
				number.setText(contact.getPhoneData().firstElement().address);
				type.setText(ContactUtil.getTypeString(SMSMainScreen.this.getContext(), contact.getPhoneData().firstElement().type));
			}
			
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//only one item, act normally
					if (contact.getNumDetails() == 1) {
						listener.onReplyToContact(SMSMainScreen.this, contact.primaryDisplayName, contact.getPhoneData().firstElement().address);
				    }
					else {
						String popupTitle = getResources().getString(R.string.text);
						ContactDetailPopupAdapter.showDetailSelectionDialog(contact, SMSMainScreen.this.getContext(), popupTitle, new ContactDetailPopupAdapter.ContactDetailPopupAdapterListener() {
							@Override
							public void onContactDetailClicked(ContactMatch contact, int which) {
								// which indexes the contact's phone data, so picking the second
								// popup entry sends the address of phone entry 1.
								listener.onReplyToContact(SMSMainScreen.this, contact.primaryDisplayName, contact.getPhoneData().get(which).address);
							}
						});
					}
				}
			});

			return view;
		}
	}
	
//====================================================================
// Recents adaptor
//====================================================================	

	private class RecentsAdaptor extends TextMessageAdapter {

		private RecentsAdaptor() {
			super(SMSMainScreen.this.getContext(), getResources().getString(R.string.car_sms_no_recent_msgs));
		}
	
		@Override
		protected Vector<SMSUtil.TextMessage> fetchMessages() {
			return SMSUtil.getRecentMessagesFromInbox(SMSMainScreen.this.getContext(), true);
		}
		
		@Override
		public View getRowView(int position, View convertView, ViewGroup parent) {
			View v = View.inflate(SMSMainScreen.this.getContext(), R.layout.car_item_sms_recent, null);
			final SMSUtil.TextMessage message = getMessage(position);
			
			TextView name = (TextView)v.findViewById(R.id.text_name);
			TextView time = (TextView)v.findViewById(R.id.text_time);
			
			// A sender without a stored name is shown by address, yet the tap still passes the
			// null or empty name; SMSController then uses the address as the display name.
			if (message.name != null && message.name.length() > 0) {
				name.setText(message.name);
			} else {
                name.setText(message.address);
            }
			
			// The message date is wrapped in a Date and turned into a relative reference text by
			// DateUtil for the time column.
			Date sent = new Date(message.date);
			String ref = DateUtil.convertDateToReference(sent);
			time.setText(ref);
			
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onReplyToContact(SMSMainScreen.this, message.name, message.address);
				}
			});
    		
			return v;
		}

	}
	
}
