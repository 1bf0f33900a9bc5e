/*
 * Runs the in-car voice-dial flow: it takes a contact name and an optional phone type, searches
 * contacts through a ContactMatcher, and pushes the screen that fits the result onto the
 * CarActivityDelegate. That screen is an autodial view, a phone-type list, a contact list or a
 * calling view. The matcher calls back into this controller through onAutoAction and
 * onContactMatchingFinished, and each screen calls back through its listener interface until one
 * of the dialDisplayItem overloads fires an ACTION_CALL intent, ends the task and reports the
 * accepted name to the server. The fields contact, type and autodialRunning carry state from the
 * start methods into those callbacks, so each start method resets them before searching, and
 * updateType must run whenever type changes so the matcher filters by it.
 */
package com.belviren.client.car.voicedial;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.view.View;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.asr.AndroidSRContext;
import com.belviren.client.asr.RecognitionManager;
import com.belviren.client.audio.AudioRequest;
import com.belviren.client.audio.MultiPartAudioRequest;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.CarActivityDelegate;
import com.belviren.client.car.CarScrollableItem;
import com.belviren.client.car.TaskController;
import com.belviren.client.car.asr.RecoResponder;
import com.belviren.client.contacts.ContactData;
import com.belviren.client.contacts.ContactMatch;
import com.belviren.client.contacts.ContactMatchListener;
import com.belviren.client.contacts.ContactMatcher;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.recognizer.SRStatisticsCollection;
import com.belviren.client.settings.Settings;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.util.StringUtils;
import com.belviren.client.vlservice.response.Action;

import java.util.Vector;

public class VDController implements TaskController, RecoResponder,
		ContactMatchListener, AutoDialContact.AutoDialContactActionListener,
		ContactSelectionList.ContactSelectionListActionListener, PhoneTypeList.PhoneTypeListActionListener,
		CallingView.VDCallingActionListener, VoiceDialMainScreen.VoiceDialScreenListener {

	/**
	 * Supplies the activity used to inflate screens, the screen stack (startTask, pushTaskItem)
	 * and taskFinished, which ends the flow after dialing.
	 */
	protected final CarActivityDelegate delegate;

	/**
	 * Created once per controller; updateType re-initializes it to change the phone-type filter
	 * without replacing it.
	 */
	protected final ContactMatcher contactMatcher;

	/**
	 * Name of the last search, handed to the autodial and contact-selection screens.
	 */
	protected String contact;
	/**
	 * Requested phone type as given; only "work", "mobile" and "home" (any case) narrow the
	 * matcher, but any value is still passed to findMatchingDisplayItemsWithType when a contact
	 * has several numbers.
	 */
	protected String type; 
	/**
	 * True once the matcher has chosen to auto-act, so onContactMatchingFinished does not push a
	 * second screen for the same search.
	 */
	protected boolean autodialRunning = false;

	public VDController(CarActivityDelegate delegate) {
		this.delegate = delegate;
		contactMatcher = new ContactMatcher(this, delegate.getActivity());
		// Starts with no phone-type filter; the same "call" arguments are used again by
		// updateType.
		contactMatcher.initialize("call", null, null, null);
		setupAutoDial();
	}

	public void startVoiceDialFlow() {
		// Clearing contact and type before updateType drops any filter left by an earlier request.
		contact = null;
		type = null;
		updateType();
		autodialRunning = false;
		VoiceDialMainScreen mainScreen = (VoiceDialMainScreen) View.inflate(
				delegate.getActivity(), R.layout.car_item_vd_main, null);
		mainScreen.initialize(this);

		delegate.startTask(mainScreen, this);
		UserLoggingEngine.getInstance().landingPageViewed(
				"car-voicedial-home");
	}

	public void startVoiceDialFlow(String contact, String type) {
		autodialRunning = false;
		this.contact = contact;
		this.type = type;
		updateType();

		// The returned match only decides whether to play the no-match message here; the screens
		// themselves come from the matcher callbacks.
		ContactMatch cm = contactMatcher.startSearch(contact, 100.0f);
		boolean hasResults = cm != null && cm.getPhoneData() != null;

		if (!hasResults) {
			AudioRequest message;
			// With a non-empty name the message is the notification followed by the spoken name;
			// otherwise only the generic notification plays.
			if (contact != null && contact.length() > 0) {
				MultiPartAudioRequest req = MultiPartAudioRequest
						.getMultipartRequest(
								TTSRequest.getNotification(
										R.string.car_tts_NO_MATCHES_DEMAND,
										delegate.getActivity()),
								TTSRequest.getContact(contact,
										delegate.getActivity()));
				message = req;
			} else {
				message = TTSRequest.getNotification(
						R.string.car_tts_NO_MATCH_DEMAND, delegate.getActivity());
			}
			delegate.playErrorToneAndMessage(message);
		}
	}

	protected void updateType() {
		// Stays null for a null or unrecognized type, which leaves the matcher unfiltered.
		int[] phoneTyes = null;

		if (type != null) {
			if (type.equalsIgnoreCase("work")) {
				phoneTyes = new int[] { Phone.TYPE_WORK };
			} else if (type.equalsIgnoreCase("mobile")) {
				phoneTyes = new int[] { Phone.TYPE_MOBILE };
			} else if (type.equalsIgnoreCase("home")) {
				phoneTyes = new int[] { Phone.TYPE_HOME };
			}
		}

		contactMatcher.initialize("call", phoneTyes, null, null);
	}

	@Override
	public TaskType getType() {
		return TaskType.TypeVoiceDial;
	}

	@Override
	public boolean handleUpdatePage(Action action) {
		// Reset first so that an action without a Type parameter searches all numbers. The locals
		// contact and type shadow the fields. For example, an empty Contact, To "Ana" and Type
		// "mobile" give startVoiceDialFlow("Ana", "mobile").
		type = null;
		String contact = action.getStringParamValue("Contact");
		if (contact == null || contact.length() == 0) {
			contact = action.getStringParamValue("To");
		}
		if (contact != null && contact.length() > 0) {
			String type = action.getStringParamValue("Type");
			if (type != null && type.length() > 0) {
				this.type = type;
			}
			startVoiceDialFlow(contact, this.type);
			return true;
		}
		return false;
	}

	@Override
	public boolean handleLPAction(String action) {
		return false;
	}

	@Override
	public SRContext getSRContext() {
		return new AndroidSRContext("vp_car_main_dial");
	}

	@Override
	public String getShownPrompt() {
		return null;
	}

	@Override
	public TTSRequest getSpokenPrompt() {
		return null;
	}

	public void onInitialize(CarActivityDelegate delegate) {

	}

	public void onFinalize(CarActivityDelegate delegate) {

	}

	@Override
	public int getTaskIconResourceID() {
		return R.drawable.car_logo_dial;
	}

	@Override
	public String getTaskName() {
		return BelvirenApplication.getInstance().getResources().getString(
				R.string.call);
	}

	@Override
	public String getFieldIDForItem(CarScrollableItem item) {
		// Default for any other item, including the main screen and the calling view; it is the
		// same id getSRContext uses.
		String field = "vp_car_main_dial";
		if (item instanceof PhoneTypeList) {
			field = "vp_car_dial_type";
		} else if (item instanceof ContactSelectionList) {
			field = "vp_car_dial_contact";
		} else if (item instanceof AutoDialContact) {
			field = "vp_car_dial_autodial";
		}
		return field;
	}

	@Override
	public String getCommandForItem(CarScrollableItem unused) {
		return delegate.getActivity().getString(R.string.car_tts_VD_CALL);
	}

	@Override
	public void onAutoAction(ContactMatch contact) {
		// Set before anything else so that the finishing callback of this search ignores its
		// results.
		autodialRunning = true;

		CarScrollableItem[] itemsToPush = null;

		contact.getPhoneData().size();

		// With several numbers the phone-type list, with TTS suppressed, is passed in the items
		// array alongside the autodial view, while the autodial view always takes the first
		// number.
		if (contact.getPhoneData().size() > 1) {
			PhoneTypeList phoneTypeList = (PhoneTypeList) View.inflate(
					delegate.getActivity(),
					R.layout.car_item_vd_phone_type, null);
			phoneTypeList.initialize(contact, this);
			phoneTypeList.setIgnoreTTS();
			itemsToPush = new CarScrollableItem[] { phoneTypeList };
		}
		AutoDialContact autoDialView = (AutoDialContact) View.inflate(
				delegate.getActivity(), R.layout.car_item_vd_autodial, null);
		autoDialView.initialize(contact.getPhoneData()
				.firstElement(), this, this.contact);
		delegate.startTask(autoDialView, itemsToPush, this);

		UserLoggingEngine.getInstance().landingPageViewed(
				"car-voicedial-autodial");
	}

	@Override
	public void onContactMatchResultsUpdated(Vector<ContactMatch> queryResults) {
	}

	@Override
	public void onContactMatchingFinished(Vector<ContactMatch> queryResults) {
		// Only matches that carry phone data count; with zero such matches nothing is pushed.
		if (!autodialRunning) {
			// Filtering matched contacts
			Vector<ContactMatch> contactWithPhoneType = new Vector<ContactMatch>();
			for (ContactMatch c : contactMatcher.getSortedContacts()) {
				if (c.getPhoneData() != null) {
					contactWithPhoneType.add(c);
				}
			}
			// Exactly one contact with exactly one number goes straight to autodial.
			if (contactWithPhoneType.size() == 1) {
				ContactMatch item = contactWithPhoneType.get(0);
				if (item.getPhoneData().size() == 1) {
					
					AutoDialContact autoDialView = (AutoDialContact) View.inflate(
							delegate.getActivity(), R.layout.car_item_vd_autodial,
							null);
					autoDialView.initialize(item.getPhoneData().firstElement(), this, contact);
					delegate.startTask(autoDialView, this);

					UserLoggingEngine.getInstance().landingPageViewed(
							"car-voicedial-autodial");
				} else {
					// One contact with several numbers: if the requested type matches exactly one
					// of them, that number is autodialed with the type list supplied beside it;
					// zero or several matches fall through to the plain type list.
					if (type != null) {
						ContactData[] matchingItems = PhoneTypeList
								.findMatchingDisplayItemsWithType(
										delegate.getActivity(), item, type);
						if (matchingItems.length == 1) {
							PhoneTypeList phoneTypeList = (PhoneTypeList) View
									.inflate(delegate.getActivity(),
											R.layout.car_item_vd_phone_type,
											null);
							phoneTypeList.initialize(item, this);
							
							AutoDialContact autoDialView = (AutoDialContact) View.inflate(
									delegate.getActivity(), R.layout.car_item_vd_autodial,
									null);
							autoDialView.initialize(matchingItems[0], this, contact);
							delegate.startTask(autoDialView, new CarScrollableItem[] { phoneTypeList }, this);
							return;
						}
					}

					PhoneTypeList phoneTypeList = (PhoneTypeList) View
							.inflate(delegate.getActivity(),
									R.layout.car_item_vd_phone_type, null);
					phoneTypeList.initialize(item, this);
					delegate.startTask(phoneTypeList, this);

					UserLoggingEngine.getInstance().landingPageViewed(
							"car-voicedial-phonetype");
				}
			} else if (contactWithPhoneType.size() > 1) {
				// Several contacts with numbers open the contact-selection list, which calls back
				// into onContactSelected.
				ContactSelectionList contactSelectList = (ContactSelectionList) View
						.inflate(delegate.getActivity(),
								R.layout.car_item_vd_contact_selection, null);

				if (!contactWithPhoneType.isEmpty()) {
					contactSelectList.initialize(contactWithPhoneType, contact,
							this);
					delegate.startTask(contactSelectList, this);

					UserLoggingEngine.getInstance().landingPageViewed(
							"car-voicedial-contact");
				}
			}
		}
	}

	@Override
	public void onAutoDialed(AutoDialContact autoDialContactItem, ContactData itemToCall) {
		// Autodial passes notify as false, so notifyContactUsed is not called, and logs the action
		// as an autodial.
		dialDisplayItem(itemToCall, false, true);
	}

	@Override
	public void onContactSelected(ContactSelectionList contactSelectionList,
			ContactMatch contact, String optionalType) {
		// A single number skips the type choice, and the calling view is pushed over the selection
		// list.
		if (contact.getPhoneData().size() == 1) {
			CallingView callingView = (CallingView) View.inflate(
					delegate.getActivity(), R.layout.car_item_vd_calling, null);

			callingView.initialize(this, contact.getPhoneData().firstElement());
			delegate.pushTaskItem(callingView, contactSelectionList);

			UserLoggingEngine.getInstance().landingPageViewed(
					"car-voicedial-calling");
		} else {
			// A type chosen in the list wins; a blank one falls back to the type of the current
			// flow.
			if (StringUtils.isNullOrWhiteSpace(optionalType) && !StringUtils.isNullOrWhiteSpace(type)) {
				optionalType = type;
			}
			if (optionalType != null) {
				ContactData[] items = PhoneTypeList
						.findMatchingDisplayItemsWithType(
								delegate.getActivity(), contact,
								optionalType);
				// Exactly one number of that type goes straight to the calling view; zero or
				// several fall through to the phone-type list.
				if (items.length == 1) {
					CallingView callingView = (CallingView) View.inflate(
							delegate.getActivity(),
							R.layout.car_item_vd_calling, null);

					callingView.initialize(this, items[0]);
					delegate.pushTaskItem(callingView, contactSelectionList);

					UserLoggingEngine.getInstance().landingPageViewed(
							"car-voicedial-calling");
					return;
				} else if (items.length >= 1) {
					// fall through and make the user choose.
				}
			}

			PhoneTypeList phoneTypeList = (PhoneTypeList) View.inflate(
					delegate.getActivity(), R.layout.car_item_vd_phone_type,
					null);

			phoneTypeList.initialize(contact, this);
			delegate.pushTaskItem(phoneTypeList, contactSelectionList);

			UserLoggingEngine.getInstance().landingPageViewed(
					"car-voicedial-phonetype");
		}
	}

	@Override
	public void onPhoneTypeSelected(PhoneTypeList phoneTypeList,
			ContactMatch unused, ContactData typeItem) {
		CallingView callingView = (CallingView) View.inflate(delegate
				.getActivity(), R.layout.car_item_vd_calling, null);

		callingView.initialize(this, typeItem);
		delegate.pushTaskItem(callingView, phoneTypeList);

		UserLoggingEngine.getInstance().landingPageViewed(
				"car-voicedial-calling");
	}

	@Override
	public void onDialContact(CallingView callingItem, ContactData contact) {
		// A confirmed call from a matched contact records the use with the matcher before dialing.
		dialDisplayItem(contact, true, false);
	}

	@Override
	public void onDialContact(CallingView callingItem, String name,
			String address) {
		// The name-and-address form has no ContactData, so the matcher is not told of the use.
		dialDisplayItem(name, address, false);
	}

	@Override
	public void onDialContactImmediately(VoiceDialMainScreen mainView, String contactName,
			int type, String address) {
		dialDisplayItem(contactName, address, false);
	}

	/**
	 * Builds, for example, <AcceptedText pt="dial:def"><Tag u="contact">Ana &amp;
	 * Bo</Tag></AcceptedText> and sends it as recognition statistics. "&" is replaced first so the
	 * entities added afterwards are not escaped twice. A null name makes StringBuffer.append write
	 * the text "null".
	 */
	private void sendAcceptedText(String acceptedName) {
		String acceptedType = "dial:def";
		SRStatisticsCollection statsCollection = new SRStatisticsCollection();

		// Escape the name so it cannot break the surrounding XML
		String escapedName = acceptedName == null ? null : acceptedName
				.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");

		StringBuffer acceptedText = new StringBuffer();
		acceptedText.append("<AcceptedText pt=\"");
		acceptedText.append(acceptedType);
		acceptedText.append("\">");
		acceptedText.append("<Tag u=\"contact\">");
		acceptedText.append(escapedName);
		acceptedText.append("</Tag>");
		acceptedText.append("</AcceptedText>");

		statsCollection.setAcceptedText(acceptedText.toString());

		RecognitionManager.getInstance().sendStatsToServer(statsCollection);
	}

	/**
	 * @param itemToCall
	 */
	protected void dialDisplayItem(ContactData itemToCall, boolean notify,
			boolean isAutoDial) {
		// The contact use is recorded before the call intent starts.
		if (notify) {
			contactMatcher.notifyContactUsed(itemToCall.contact.primaryContactID,
					itemToCall.address);
		}

		UserLoggingEngine.getInstance().landingPageAction("car-voicedial",
				null, isAutoDial);

		// stripSeparators removes formatting, so "(555) 123-4567" becomes "tel:5551234567".
		String url = "tel:"
				+ PhoneNumberUtils.stripSeparators(itemToCall.address);
		Intent action = new Intent(Intent.ACTION_CALL);
		action.setData(Uri.parse(url));
		// The dialer starts in a new task and is kept out of the history.
		action.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		delegate.getActivity().startActivity(action);
		// The car task ends right after the call intent is sent; the statistics report follows it.
		delegate.taskFinished();

		sendAcceptedText(itemToCall.contact.primaryDisplayName);
	}

	protected void dialDisplayItem(String name, String address,
			boolean isAutoDial) {

		UserLoggingEngine.getInstance().landingPageAction("car-voicedial",
				null, isAutoDial);

		// Same steps as the ContactData overload, minus the matcher notification.
		String url = "tel:"
				+ PhoneNumberUtils.stripSeparators(address);
		Intent action = new Intent(Intent.ACTION_CALL);
		action.setData(Uri.parse(url));
		action.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		delegate.getActivity().startActivity(action);
		delegate.taskFinished();

		sendAcceptedText(name);
	}

	/**
	 * Configures autodial per settings.
	 */
	private void setupAutoDial() {
		// The stored setting defaults to "confident". Any value other than "always" or
		// "confident", for example "never", leaves auto-action at never.
		int autoDialType = ContactMatcher.TYPE_AUTO_ACTION_NEVER;
		String autodial = Settings.getEnum("auto_dial", "confident");

		if ("always".equalsIgnoreCase(autodial))
			autoDialType = ContactMatcher.TYPE_AUTO_ACTION_ALWAYS;
		else if ("confident".equalsIgnoreCase(autodial))
			autoDialType = ContactMatcher.TYPE_AUTO_ACTION_IF_CONFIDENT;

		contactMatcher.setAutoActionType(autoDialType);
	}
}
