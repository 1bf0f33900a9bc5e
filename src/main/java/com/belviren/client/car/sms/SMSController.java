/*
 * Drives the in-car text message task. It turns a spoken or server request into a recipient, a
 * phone number and a message text, then takes the user through the screens needed to settle each
 * of them. startSMSFlow with a contact name starts contact matching, and the results come back in
 * onContactMatchingFinished, which opens a message view, a phone type list or a contact selection
 * list depending on how many contacts and numbers matched. The no-argument startSMSFlow opens the
 * main screen, whose picks come back through onReplyToContact and skip matching. The message, type
 * and contact fields hold the pending request from the start of a flow into each screen it opens.
 */
package com.belviren.client.car.sms;

import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.asr.AndroidSRContext;
import com.belviren.client.audio.AudioRequest;
import com.belviren.client.audio.MultiPartAudioRequest;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.CarActivityDelegate;
import com.belviren.client.car.CarScrollableItem;
import com.belviren.client.car.TaskController;
import com.belviren.client.car.tts.CarTTSManager;
import com.belviren.client.car.voicedial.ContactSelectionList;
import com.belviren.client.car.voicedial.PhoneTypeList;
import com.belviren.client.car.voicedial.VDController;
import com.belviren.client.contacts.ContactData;
import com.belviren.client.contacts.ContactMatch;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.util.SMSUtil;
import com.belviren.client.vlservice.response.Action;

import java.util.Vector;

/**
 * Listens to the main screen, the message view and the sending view, and inherits the contact
 * matcher, the selected contact and type, and the contact selection and phone type callbacks from
 * VDController.
 */
public class SMSController extends VDController implements SMSMessageView.SMSMessageViewActionListener, SMSSendingView.SMSSendingActionListener, SMSMainScreen.SMSMainScreenListener {

	/**
	 * Pending message text, handed to every message view the flow opens; null when none was given.
	 */
	private String message;
	/**
	 * Set by the three-argument startSMSFlow from the first search result. While it is false,
	 * onContactMatchingFinished drops the matching results, because an error prompt has already
	 * played.
	 */
	private boolean hasResults = true;
	
	public SMSController(CarActivityDelegate delegate) {
		super(delegate);
	}
		
	@Override
	public boolean handleUpdatePage(Action action) {
		// The contact is read from Contact, and To is tried only when Contact is missing or empty.
		String contact = action.getStringParamValue("Contact");
		if ((contact == null) || (contact.length() == 0)) contact = action.getStringParamValue("To");
		boolean actionExecuted = false;
		// Without a contact nothing starts and false is returned. Empty Message or Type values
		// keep the previous field values instead of clearing them, so a later page can add a
		// recipient to a message kept from before.
		if ((contact != null) && (contact.length() > 0)) {
			String message = action.getStringParamValue("Message");
			if ((message != null) && (message.length() > 0)) this.message = message;
			String type = action.getStringParamValue("Type");
			if ((type != null) && (type.length() > 0)) this.type = type;
	    	startSMSFlow(contact, this.type, this.message);
			actionExecuted = true;
		}
		return actionExecuted;
	}
	
	
	/**
	 * Clears the whole pending request before the main screen is shown, so later message views
	 * start with no stale text or type.
	 */
	public void startSMSFlow() {
		contact = null;
		type = null;
		message = null;
		updateType();
	    SMSMainScreen mainScreen = (SMSMainScreen)View.inflate(delegate.getActivity(), R.layout.car_item_sms_main, null);
	    mainScreen.initialize(this);
	    delegate.startTask(mainScreen, this);
		UserLoggingEngine.getInstance().landingPageViewed("car-sms-home");
	}
	
	@Override
	public TaskController.TaskType getType() {
		return TaskController.TaskType.TypeSMS;
	}
	
	public void startSMSFlow(String contact, String type, String message) {
		autodialRunning = false;
		this.contact = contact;
		this.type = type;
		this.message = message;
		updateType();
		
        // A null match, or one without phone data, counts as no result; the screen to open is
        // chosen later in onContactMatchingFinished.
        ContactMatch cm = contactMatcher.startSearch(contact, 100);
		hasResults = (cm != null && cm.getPhoneData() != null);

		if (!hasResults) {
		    AudioRequest errorMessage;
			// With a name, the error speaks the no-match notification followed by the contact
			// name. With no name, as in the restart from onContactMatchingFinished, a general help
			// prompt plays instead.
			if (contact != null && contact.length() > 0) {
				MultiPartAudioRequest req = MultiPartAudioRequest.getMultipartRequest(
						TTSRequest.getNotification(R.string.car_tts_NO_MATCHES_DEMAND, delegate.getActivity()),
						TTSRequest.getContact(contact, delegate.getActivity()));
				errorMessage = req;
			}
			else {
                errorMessage = TTSRequest.getNotification(R.string.car_sms_error_help_tts, delegate.getActivity());
			}
		    delegate.playErrorToneAndMessage(errorMessage);
		}
	}
	
	/**
	 * Used for picks from the main screen: the address is taken as it is and contact matching is
	 * skipped.
	 */
	public void startSMSFlow(String contactName, String contactAddress, String type, String message, boolean isReply) {
		autodialRunning = false;
		contact = contactAddress;
		this.type = type;
		this.message = message;
		updateType();		

		// A null or empty display name falls back to the address, so a recent message from an
		// unknown sender is labelled with its number.
		if (null == contactName) {
			contactName = "";
		}
		if (contactName.length() == 0) {
			contactName = contactAddress;
		}
		
		// The contact is built in memory with id -1 and one mobile-typed entry for the address, so
		// the message view gets the same ContactMatch and ContactData pair that matched contacts
		// supply.
		ContactMatch c = new ContactMatch(contactName, -1, "", false);
        ContactData cd = new ContactData(c, ContactData.Kind.Phone, contactAddress, Phone.TYPE_MOBILE);
		c.addPhone(cd);
		
	    SMSMessageView messageView = (SMSMessageView)View.inflate(delegate.getActivity(), R.layout.car_item_sms_message, null);
	    messageView.initialize(c, cd, message, this);
	    if (isReply) messageView.setIsReply();
	    
	    delegate.startTask(messageView, this);
		UserLoggingEngine.getInstance().landingPageViewed("car-sms-message");
	}

	
	@Override
	public SRContext getSRContext() {
		return new AndroidSRContext("vp_car_main_sms");
	}	

	@Override
	public TTSRequest getSpokenPrompt() {
		return null;
	}

	@Override
	public String getShownPrompt() {
		return null;
	}

	@Override
	public void onInitialize(CarActivityDelegate delegate) {
	}
	
	@Override
	public void onFinalize(CarActivityDelegate delegate) {
	}	
	
	@Override
	public int getTaskIconResourceID() {
		return R.drawable.car_logo_sms;
	}
	
	@Override
	public String getTaskName() {
		return BelvirenApplication.getInstance().getResources().getString(R.string.text_message);
	}
	
	@Override
	public String getFieldIDForItem(CarScrollableItem item) {
		// Each list type maps to its own recognizer field ID; any other item, such as the main
		// screen, gets the main SMS field.
		return (item instanceof PhoneTypeList) ? "vp_car_sms_type" : 
			(item instanceof ContactSelectionList) ? "vp_car_sms_contact" :
			(item instanceof SMSMessageView) ? "vp_car_sms_msg" : "vp_car_main_sms";
	}

	@Override
	public String getCommandForItem(CarScrollableItem item) {
		return BelvirenApplication.getInstance().getResources().getString(R.string.car_sms_text_command);
	}

	@Override
	public void onAutoAction(ContactMatch contact) {
		//We ignore auto action here. Basically we simply wait for background matching to finish and then proceed
	}

	@Override
	/**
	 * We submit UI options and results after background matching is done
	 */
	public void onContactMatchingFinished(Vector<ContactMatch> results) {
		// Skips all screen choices when the search found no result at start, since the error
		// prompt has already played.
		if (!hasResults) return;
		
		// The results argument is not used; the list is read again from the matcher, and only
		// contacts with at least one phone entry count toward the cases below.
		Vector<ContactMatch> contactWithPhoneType = new Vector<ContactMatch>();
		ContactMatch item;

		//leave only contacts with phone type data
		for (ContactMatch match : contactMatcher.getSortedContacts()) {
			if (match.getPhoneData() != null) {
				contactWithPhoneType.add(match);
			}
		}
		
		//there's only one contact match with phone type data
		if (contactWithPhoneType.size() == 1) {
			// A single contact with a single number goes straight to the message view.
			item = contactWithPhoneType.get(0);
			//contact has only one detail - show the message view
			if (item.getPhoneData().size() == 1) {
				SMSMessageView messageView = (SMSMessageView) View.inflate(delegate.getActivity(), R.layout.car_item_sms_message, null);
				messageView.initialize(item, item.getPhoneData().firstElement(), message, this);
				delegate.startTask(messageView, this);
				UserLoggingEngine.getInstance().landingPageViewed("car-sms-message");
			}
			//contact has multiple details, try to find a match in inbox / outbox
			else {
				// With several numbers, a number already found in the SMS inbox or outbox is used
				// instead of asking the user.
				ContactData[] items = item.getPhoneData().toArray(new ContactData[0]);
				ContactData inboxOutboxMatch = SMSUtil.findMatchingContactDataInInboxOutbox(delegate.getActivity(), items);
				
				//no match in inbox/outbox
				if (inboxOutboxMatch == null) {
					// A mobile number is picked only when exactly one exists, because a second
					// mobile entry resets the choice and stops the loop. For entries mobile and
					// home, the mobile is used; for mobile, mobile and work, the phone type list
					// is shown.
					ContactData mobileItem = null;
					//if contact has single mobile number, use it
					for (ContactData matchItem : items) {
						if (matchItem.type == Phone.TYPE_MOBILE) {
							//there are multiple mobile numbers, bring a list
							if (mobileItem != null) {
								mobileItem = null;
								break;
							}
							//remember the mobile number
							else {
								mobileItem = matchItem;
							}
						}
					}
					//single mobile number? use it
					if (mobileItem != null) {
						SMSMessageView messageView = (SMSMessageView) View.inflate(delegate.getActivity(), R.layout.car_item_sms_message, null);
						messageView.initialize(item, mobileItem, message, this);
						delegate.startTask(messageView, this);
						UserLoggingEngine.getInstance().landingPageViewed("car-sms-message");
					}
					//complex contact
					else {
						PhoneTypeList phoneTypeList = (PhoneTypeList)View.inflate(delegate.getActivity(), R.layout.car_item_vd_phone_type, null);
						phoneTypeList.initialize(item, this);
						delegate.startTask(phoneTypeList, this);
						UserLoggingEngine.getInstance().landingPageViewed("car-sms-phonetype");
					}
				}
				//match in inbox/outbox - use it
				else {
					SMSMessageView messageView = (SMSMessageView)View.inflate(delegate.getActivity(), R.layout.car_item_sms_message, null);
					messageView.initialize(item, inboxOutboxMatch, message, this);
					delegate.startTask(messageView, this);
					UserLoggingEngine.getInstance().landingPageViewed("car-sms-message");
				}
			}
		}
		//multiple matches - we have to cover inbox/outbox cases once more
		else if (contactWithPhoneType.size() > 1) {
			// With several matching contacts, every phone entry of every contact is pooled and
			// checked against the inbox and outbox once. A hit opens the message view for the
			// contact that owns that entry; otherwise the user picks from the contact list, which
			// also gets the spoken contact string.
			Vector<ContactMatch> contactList = contactMatcher.getSortedContacts();
			Vector<ContactData> allData = new Vector<ContactData>();
			for (ContactMatch c : contactList) {
				if (c.getPhoneData() != null) {
					allData.addAll(c.getPhoneData());
				}
			}
			ContactData[] items = allData.toArray(new ContactData[0]);
			ContactData inboxOutboxMatch = SMSUtil.findMatchingContactDataInInboxOutbox(delegate.getActivity(), items);

			if (inboxOutboxMatch != null) {
				SMSMessageView messageView = (SMSMessageView)View.inflate(delegate.getActivity(), R.layout.car_item_sms_message, null);
				messageView.initialize(inboxOutboxMatch.contact, inboxOutboxMatch, message, this);
				delegate.startTask(messageView, this);
				UserLoggingEngine.getInstance().landingPageViewed("car-sms-message");
			}
			else {
				//list of contacts
				ContactSelectionList contactSelectList = (ContactSelectionList)View.inflate(delegate.getActivity(), R.layout.car_item_vd_contact_selection, null);
				contactSelectList.initialize(contactMatcher.getSortedContacts(), contact, this);
				delegate.startTask(contactSelectList, this);
				UserLoggingEngine.getInstance().landingPageViewed("car-sms-contact");
			}
		}
		//no results - start from scratch
		else {
			// Reached when matching found contacts but none with phone data. The flow restarts
			// with no contact, which plays the help prompt if that empty search gives no result.
			startSMSFlow(null, null, null);
		}
	}

	
	
	@Override
	public void onContactMatchResultsUpdated(Vector<ContactMatch> results) {

	}
	
	

	@Override
	public void onReplyToContact(SMSMainScreen mainView, String contactName, String address) {
		// Replies always use the mobile type and an empty message, and pass false for isReply.
		startSMSFlow(contactName, address, "mobile", "", false);
	}
	
	
	@Override
	public void onSendText(SMSMessageView messageView, ContactMatch contact, ContactData contactData, String message) {
		SMSSendingView sendingView = (SMSSendingView)View.inflate(delegate.getActivity(), R.layout.car_item_sms_sending, null);
		// The sending view is pushed over the message view it came from, while most other screens
		// here are opened with startTask.
		sendingView.initialize(this, contactData, message);
		delegate.pushTaskItem(sendingView, messageView);
		UserLoggingEngine.getInstance().landingPageViewed("car-sms-sending");
	}
	
	//====================================================================
	// Contact selection callbacks
	//====================================================================
	
	@Override
	public void onContactSelected(ContactSelectionList contactSelectionList, ContactMatch contact, String optionalType) {
		//if single number - send directly
		if (contact.getPhoneData().size() == 1) {
			SMSMessageView messageView = (SMSMessageView)View.inflate(delegate.getActivity(), R.layout.car_item_sms_message, null);
			messageView.initialize(contact, contact.getPhoneData().firstElement(), message, this);
			delegate.startTask(messageView, this);
			UserLoggingEngine.getInstance().landingPageViewed("car-sms-message");
		}
		//let the user select the phone type
		else {
			// A type heard with the contact name narrows the numbers: exactly one match opens the
			// message view at once, and zero or several fall through to the phone type list,
			// pushed over the selection list.
			if (optionalType != null) {
				ContactData[] items = PhoneTypeList.findMatchingDisplayItemsWithType(delegate.getActivity(), contact, optionalType);
				if (items.length == 1) {
					SMSMessageView messageView = (SMSMessageView)View.inflate(delegate.getActivity(), R.layout.car_item_sms_message, null);
					messageView.initialize(contact, items[0], message, this);
					delegate.startTask(messageView, this);
					UserLoggingEngine.getInstance().landingPageViewed("car-sms-message");
					return;
				}
				else if (items.length >= 1) { //several matching numbers fall through to the phone type list

				}
			}
		
			PhoneTypeList phoneTypeList = (PhoneTypeList)View.inflate(delegate.getActivity(), R.layout.car_item_vd_phone_type, null);
			phoneTypeList.initialize(contact, this);
			delegate.pushTaskItem(phoneTypeList, contactSelectionList);	
			UserLoggingEngine.getInstance().landingPageViewed("car-sms-phonetype");
		}
	}

	
	//====================================================================
	// Phone type selection callbacks
	//====================================================================	
	
	@Override
	public void onPhoneTypeSelected(PhoneTypeList phoneTypeList, ContactMatch contact, ContactData typeItem) {
		SMSMessageView messageView = (SMSMessageView)View.inflate(delegate.getActivity(), R.layout.car_item_sms_message, null);
		messageView.initialize(contact, typeItem, message, this);
		delegate.startTask(messageView, this);
		UserLoggingEngine.getInstance().landingPageViewed("car-sms-message");
	}

	//====================================================================
	// SMS Sending callbacks
	//====================================================================	

	@Override
	public void onSmsSent(SMSSendingView sendingItem, ContactData contact, String message, boolean success, String err) {
		// On success the task ends; on failure the error is spoken and logged, and the task is not
		// finished.
		if (success) {
			delegate.taskFinished();
			UserLoggingEngine.getInstance().landingPageAction("car-sms", null, false);
		}
		else {
			CarTTSManager.speakNotification(R.string.car_tts_SMS_SEND_ERROR_DEMAND, delegate);
			UserLoggingEngine.getInstance().errorDisplayed("car-sms-send-error", 
					delegate.getActivity().getString(R.string.car_tts_SMS_SEND_ERROR_DEMAND));
		}
	}	
	
	
	/**
	 * Any inherited dial path that reaches here ends in an unchecked exception, so every SMS case
	 * must end in a message view.
	 */
	@Override
	protected void dialDisplayItem(ContactData itemToCall, boolean notify, boolean isAutoDial) {
		// dialing is not supported in the SMS flow
		throw new RuntimeException();
	}	
}
