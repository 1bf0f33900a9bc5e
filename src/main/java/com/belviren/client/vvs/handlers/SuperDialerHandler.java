/*
 * Handles a spoken dial request by turning it into an intent that is always handed to the
 * listener's onActionReady rather than returned. A "redial" action goes to RedialHandler and its
 * result is passed on at once. Any other action reads the To, Location and PhoneType params into
 * fields and picks a mode. It then either opens the dial screen straight away or runs a contact
 * search on a worker thread. Every non-redial result intent is built by populateIntent inside a
 * Runnable posted to the shared Handler, so those fields must be set in execute before any
 * execute* method runs.
 */
package com.belviren.client.vvs.handlers;

import android.content.Intent;
import android.os.Handler;

import com.belviren.client.R;
import com.belviren.client.contacts.ContactMatch;
import com.belviren.client.contacts.ContactMatchListener;
import com.belviren.client.contacts.ContactMatcher;
import com.belviren.client.superdialer.AutoDialActivity;
import com.belviren.client.superdialer.ContactPhoneTypeSelectActivity;
import com.belviren.client.superdialer.SuperDialActivity;
import com.belviren.client.superdialer.SuperDialExtras;
import com.belviren.client.util.ActivityUtil;
import com.belviren.client.util.StringUtils;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.BaseVVSActionHandler;
import com.belviren.client.vvs.VVSActionHandlerInt;
import com.belviren.client.vvs.VVSDispatcher;

import java.util.Vector;

public class SuperDialerHandler extends BaseVVSActionHandler {

	private String query;
	private String mode;
	private VVSDispatcher dispatcher;
	private VVSActionHandlerInt.VVSActionReadyListener listener;
	private boolean defaultToBusiness = false;
	private boolean showBusinessPane = true;
	/**
	 * Created with the instance, so posted Runnables run on the looper of the thread that
	 * constructed this handler, whichever thread posts them.
	 */
	private Handler handler = new Handler();
	private String location;
	private int[] phoneTypes;
	private ContactMatcher contactMatcher;


	public SuperDialerHandler(boolean defaultToBusiness, boolean showBusinessPane) {
		this.defaultToBusiness = defaultToBusiness;
		this.showBusinessPane = showBusinessPane;
	}

	@Override
	public void execute(Action action, VVSDispatcher dispatcher,
			VVSActionHandlerInt.VVSActionReadyListener listener) {
		this.listener = listener;
		this.dispatcher = dispatcher;
		if (action.getStringParamValue("Action").equalsIgnoreCase("redial")) {
			RedialHandler redialHandler = new RedialHandler();
			listener.onActionReady(redialHandler.execute(action,dispatcher));
		} else {
			query = action.getStringParamValue("To");
			location = action.getStringParamValue("Location");
			// With no name to dial, the business default is dropped, so the mode stays contact
			// unless the business pane is hidden.
			if ((query == null) || (query.length() == 0)) {
				defaultToBusiness = false;		
			} 
			boolean shouldAutoDial = ((SuperDialExtras.isAutoDialSettingEnabled()) && (query != null) && (query.length() > 0));

			// Hiding the business pane takes priority over the business default. For example,
			// showBusinessPane true, defaultToBusiness true and To "pizza" give business mode with
			// autodial off.
			mode = "com.belviren.client.mode.contact";
			if (!showBusinessPane) {
				mode = "com.belviren.client.mode.voicedial";
			} else if (defaultToBusiness) {
				mode = "com.belviren.client.mode.business";
				shouldAutoDial = false; // autodial will not be possible for a business dial
			} 
			String phoneType = action.getStringParamValue("PhoneType");
			// Any other or missing PhoneType leaves phoneTypes unset, so the contact search gets
			// no type filter and populateIntent omits the extra.
			if (phoneType != null) {
				// phone type codes: 1 = home, 2 = mobile, 3 = work
				if (phoneType.equalsIgnoreCase("work")) {					
					phoneTypes = new int[] {3};
				} else if (phoneType.equalsIgnoreCase("mobile")) {
					phoneTypes = new int[] {2};
				} else if (phoneType.equalsIgnoreCase("home")) {
					phoneTypes = new int[] {1};
				}
			}
			// The matcher is made synchronous inside ContactFetchTask, so the search runs on its
			// own thread to keep execute from blocking.
			if (shouldAutoDial) {				
				Thread matcher = new Thread (new ContactFetchTask(),"AsyncContactLoader"); 
				matcher.start();
				// re-check every 500 ms on the main thread until the matcher thread has finished
				final Thread watcher = matcher;
				ActivityUtil.scheduleOnMainThread(new Runnable() {
					public void run() {
						if (watcher.isAlive()) {
							ActivityUtil.scheduleOnMainThread(this, 500);
						} 
					}
				}, 500);
			} else {
				// Queues the spoken "call" prompt, followed by the name when one was given.
				String tts = dispatcher.getContext().getString(R.string.car_tts_VD_CALL);
				if (query != null && query.length()>0) {
					dispatcher.addTTS(tts); 
					dispatcher.addTTS(query);
				} else {
					dispatcher.addTTS(tts);
				}
				executeSuperDial();
			}
		}
	}

	/**
	 * Posting keeps intent creation and the listener call on the Handler's thread whether the
	 * caller is execute or the search thread.
	 */
	private void executeSuperDial() {
		handler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent(dispatcher.getContext(), SuperDialActivity.class);
				populateIntent(intent);
				listener.onActionReady(intent);				
			}
		});
	}

	/**
	 * Runs a blocking contact search on the worker thread and routes by its result. It is also the
	 * matcher's listener: run reads shouldAutoDial only after startSearch returns, so only an
	 * onAutoAction during the search changes the route.
	 */
	private class ContactFetchTask implements Runnable, ContactMatchListener {
		private boolean shouldAutoDial = false;

		public void run() {
			int autoDialType = SuperDialExtras.getAutoDialType(true);
			contactMatcher = new ContactMatcher(this, dispatcher.getContext(), handler);
			contactMatcher.setAutoActionType(autoDialType);
			contactMatcher.initialize("call", phoneTypes, null, null);
			contactMatcher.setSynchronous(true);
			contactMatcher.startSearch(query, 100.0F);
			if (contactMatcher.getNumContacts() > 0) {
				contactMatcher.persistMatches();
			} 
			// Auto action goes to the confirm screen. One contact with phone data goes to
			// phone-type select. With several contacts, a strictly higher first score wins: scores
			// 0.9 and 0.7 go to phone select, while 0.9 and 0.9 go to the dial screen. Zero
			// contacts, or one without phone data, also go to the dial screen.
			if (shouldAutoDial) {
				executeAutoDialConfirm(contactMatcher.getBestContact());
			} else if (contactMatcher.getNumContacts() == 1 && contactMatcher.getBestContact().getPhoneData() != null) {
				executeContactPhoneTypeSelect(contactMatcher.getBestContact());
			} else if (contactMatcher.getNumContacts() > 1) {
				// check for a clear difference in the top 2 contact scores, go straight to phone-select if so
				ContactMatch cm0 = contactMatcher.getSortedContacts().get(0);
				ContactMatch cm1 = contactMatcher.getSortedContacts().get(1);
				if (cm0.getScore(true) > cm1.getScore(true)) {
					executeContactPhoneTypeSelect(contactMatcher.getBestContact());
				} else {
					executeSuperDial();
				}
			} else {
				executeSuperDial();
			}
		}

		/**
		 * Left empty because results are read from the matcher right after the synchronous search
		 * returns.
		 */
		@Override
		public void onContactMatchResultsUpdated(Vector<ContactMatch> matchedContacts) {			
		}
		
		@Override
		public void onContactMatchingFinished(Vector<ContactMatch> matchedContacts) {			
		}

		@Override
		public void onAutoAction(ContactMatch dialContact) {
			shouldAutoDial = true;
		}

	}

	/**
	 * The chosen contact travels as an intent extra alongside the common extras.
	 */
	private void executeAutoDialConfirm(final ContactMatch contact) {
		handler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent(dispatcher.getContext(), AutoDialActivity.class);
				populateIntent(intent);
				intent.putExtra("com.belviren.client.EXTRA_CONTACT", contact);
				listener.onActionReady(intent);
			}		
		});
	}

	private void executeContactPhoneTypeSelect(final ContactMatch contact) {
		handler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent(dispatcher.getContext(), ContactPhoneTypeSelectActivity.class);
				populateIntent(intent);
				intent.putExtra("com.belviren.client.EXTRA_CONTACT", contact);
				listener.onActionReady(intent);
			}		   
		});
	}

	/**
	 * Query and mode are always added. Phone types are added only when a PhoneType was recognised,
	 * and location only when it is not blank.
	 */
	private void populateIntent(Intent intent) {
		intent.putExtra("query", query);
		intent.putExtra("com.belviren.client.mode", mode);
		if (phoneTypes != null) {
			intent.putExtra("com.belviren.client.phoneTypes", phoneTypes);
		}
		if (!StringUtils.isNullOrWhiteSpace(location)) {
			intent.putExtra("com.belviren.client.location", location);
		}
	}	

	/**
	 * Results are delivered through the listener in the three-argument execute, so this form
	 * returns null.
	 */
	@Override
	protected Intent execute(Action action, VVSDispatcher dispatcher) {
		return null; // unused;
	}
}
