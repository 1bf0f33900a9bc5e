/*
 * Hosts a dial-and-search screen where typed or spoken text is matched against contacts and sent
 * as a local business search, shown under two tabs that share one list view. Text changes go
 * through onTextChanged, are debounced through eventHandler, and end in doSearch. doSearch always
 * runs the contact match and either runs, delays or only resets the business search depending on
 * the visible tab. handleIntent sets the mode (page and field ids, visible tabs, default tab) for
 * each incoming intent, and the initial query is then searched. Clicks on contacts, numbers or
 * listings end in launchAction, which logs the action and dials; the activity finishes once a
 * contact or raw number has been dialed.
 */
package com.belviren.client.superdialer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.belviren.client.ClientConfiguration;
import com.belviren.client.R;
import com.belviren.client.contacts.ContactData;
import com.belviren.client.contacts.ContactMatch;
import com.belviren.client.contacts.ContactMatchListener;
import com.belviren.client.contacts.ContactMatcher;
import com.belviren.client.home.ActionItem;
import com.belviren.client.localsearch.service.LocalSearchListing;
import com.belviren.client.localsearch.service.LocalSearchServiceManager;
import com.belviren.client.superdialer.items.SDItemPhoneNumberView;
import com.belviren.client.ui.RelativeLayout;
import com.belviren.client.ui.VLActivity;
import com.belviren.client.userlogging.UserLoggingEngine;

import java.util.Vector;

public class SuperDialActivity extends VLActivity implements ContactMatchListener, BusinessListAdaptor.BusinessAdaptorListener, ContactsListAdaptor.ContactClickListener {

    private ListView listView;

    private ContactMatcher contactMatcher;
    private ContactsListAdaptor contactsAdaptor;
    private BusinessListAdaptor businessAdaptor;

    private LocalSearchServiceManager lsManager;

    private Button contactsTab;
    private Button placesTab;
    private LinearLayout tabContainer;

    private EditText textField;
    private ImageButton speakBtn;
    private Handler eventHandler;
    /**
     * When true, the next onTextChanged call is swallowed and the flag cleared, so a programmatic
     * setText from updateTextBoxWithoutSearching does not start a search or drop the spoken
     * location.
     */
    private boolean ignoreTextChange;

    private ActionItem actionType;
    /**
     * Decides which tab a recognition-driven search shows; determineMode overwrites it from the
     * intent mode, and voice-dial-only mode forces it to false.
     */
    private boolean defaultToBusiness = true;

    private String pageId;
    private String fieldId;

    private boolean isLocalSearchOnlyMode;
    private boolean isVoiceDialOnlyMode;

    /**
     * Last query passed to doSearch, used to skip repeated searches and to decide in
     * doBusinessSearch whether a category title is still shown.
     */
    private String curSearchText;
    private String acceptedItemName = "";
    private String acceptedItemType = "dial:def";

    private ViewGroup topContainer;
    private ViewGroup searchBarContainer;
    private RelativeLayout container;

    private ImageView badge;

    /**
     * Location taken from the intent and passed to every business search; it is set to null as
     * soon as the user edits the text field, and kept across recreation under the "SpokenLocation"
     * key.
     */
    private String curSpokenLocation;
    private String query = new String();

    private static final int EVENT_SEARCH = 0;
    private static final int EVENT_SEARCH_WITH_QUERY = 1;
    /**
     * Delayed business search posted while typing on the places tab; it carries its query in the
     * message data rather than rereading the field.
     */
    private static final int EVENT_LOCAL_SEARCH = 201;

    private static final String FIELD_ID_SUPERDIALER = "vp_superdial";
    private static final String FIELD_ID_LOCALSEARCH = "vp_ls";

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Unpack saved state to get the current location
        unpackSavedInstanceState(savedInstance);

        contactMatcher = new ContactMatcher(this, this);
        lsManager = new LocalSearchServiceManager();

        setContentView(R.layout.superdial_activity);
        setParentContainer((RelativeLayout) findViewById(R.id.parent_container));

        topContainer = (ViewGroup) findViewById(R.id.top_container);
        topContainer.setVisibility(View.VISIBLE);
        container = (RelativeLayout) findViewById(R.id.parent_container);
        setParentContainer(container);
        listView = (ListView) findViewById(R.id.list_view);

        badge = (ImageView) findViewById(R.id.imageView1);

        tabContainer = (LinearLayout) findViewById(R.id.tab_container);

        textField = (EditText) findViewById(R.id.sd_contact_field);
        textField.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SuperDialActivity.this.onTextChanged(s, start, before, count);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });

        speakBtn = (ImageButton) findViewById(R.id.btn_speak);
        speakBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doRecognition();
            }
        });

        contactsTab = (Button) findViewById(R.id.tab_0);
        placesTab = (Button) findViewById(R.id.tab_1);

        contactsTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onTabClicked(contactsTab);
            }
        });

        placesTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onTabClicked(placesTab);
            }
        });

        // Both adaptors must exist before handleIntent, because onShowPlaces and onShowPeople
        // attach them to the list view.
        contactsAdaptor = new ContactsListAdaptor(this, contactMatcher, this);
        businessAdaptor = new BusinessListAdaptor(this, lsManager, this);

        // The handler has to exist before handleIntent, since the setText calls there fire
        // onTextChanged, which posts to eventHandler.
        setupEventHandler();
        handleIntent(getIntent());
    }

    @Override
    protected View getStartListeningButton() {
        return speakBtn;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // pageId is only set by handleIntent, so the null check covers a back press before any
        // intent was handled.
        if (pageId != null) {
            UserLoggingEngine.getInstance().landingPageCanceled(pageId, null);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any successful result from a launched activity closes this screen, whatever the request
        // code.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("SpokenLocation", curSpokenLocation);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void unpackSavedInstanceState(Bundle savedInstanceState) {
        super.unpackSavedInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            curSpokenLocation = savedInstanceState.getString("SpokenLocation");
        }
    }

    private void handleIntent(Intent intent) {
        // Read before determineMode, which may replace it with a category name for restaurant or
        // taxi items.
        query = intent.getStringExtra(SuperDialExtras.EXTRA_SEARCH_QUERY);

        // low recognition confidence: show the overlay
        if (confidence < 50.0f) {
            addLowRecoOverlay();
        }

        int[] phoneTypes = intent.getIntArrayExtra(SuperDialExtras.EXTRA_PHONE_TYPES);

        determineMode(intent);
        // The phone types come from the intent and may be null when the extra is absent.
        contactMatcher.initialize("call", phoneTypes, null, null);

        if (isVoiceDialOnlyMode) {
            defaultToBusiness = false;
        }

        if (actionType == ActionItem.RESTAURANTS || actionType == ActionItem.TAXIS) {
            // the query is something like restaurants, it should not appear in the text view,
            // instead a search on that keyword will be run and be displayed as a title on the list
            textField.setText(null);
        } else {
            // This setText fires onTextChanged, which clears curSpokenLocation and posts
            // EVENT_SEARCH; the location is assigned only afterwards, so it survives, and the
            // later EVENT_SEARCH finds curSearchText equal to the text and returns early.
            textField.setText(query);
        }

        textField.clearFocus();
        Selection.setSelection(textField.getText(), textField.getText().length()); // force cursor to go to end

        curSpokenLocation = intent.getStringExtra(SuperDialExtras.EXTRA_LOCATION);

        // Local-search-only mode hides the tabs, fixes the places tab, and searches businesses
        // directly without going through doSearch, so curSearchText stays null and a category
        // title can be shown.
        if (isLocalSearchOnlyMode) {
            setTitle(getString(R.string.superdialer_local_search));

            pageId = "localsearch";
            fieldId = FIELD_ID_LOCALSEARCH;

            badge.setImageResource(R.drawable.icon_biz);
            tabContainer.setVisibility(View.GONE);

            onShowPlaces();

            doBusinessSearch(query);
        } else {
            badge.setImageResource(R.drawable.icon_dial);
            setTitle(getString(R.string.call));

            if (defaultToBusiness) {
                pageId = "superdialer-biz";
                onShowPlaces();
            } else {
                pageId = "superdialer-contact";
                onShowPeople();
            }

            fieldId = FIELD_ID_SUPERDIALER;

            if (isVoiceDialOnlyMode) {
                tabContainer.setVisibility(View.GONE);
            }
            // With persisted contacts the list is only refreshed; otherwise the query runs as a
            // recognition search, which picks the tab from defaultToBusiness.
            if (contactMatcher.usingPersistedContacts()) {
                contactsAdaptor.notifyDataSetChanged();
            } else {
                doSearch(query, true);
            }
        }
    }

    @Override
    protected void onFirstView() {
        if (pageId != null) {
            UserLoggingEngine.getInstance().landingPageViewed(pageId);
        }
    }

    private void determineMode(Intent intent) {
        // see if local search is supported and which mode was requested
        if (!ClientConfiguration.LOCAL_SEARCH.isSupported()) {
            isLocalSearchOnlyMode = false;
            defaultToBusiness = false;
            isVoiceDialOnlyMode = true;
        } else {
            String mode = intent.getStringExtra(SuperDialExtras.EXTRA_MODE);

            // The three flags come from one mode string, so at most one of them is true here; an
            // unknown or missing mode leaves all three false, which means the contacts tab is the
            // default.
            defaultToBusiness = SuperDialExtras.EXTRA_MODE_SUPERDIAL_BUSINESS.equals(mode);
            isLocalSearchOnlyMode = SuperDialExtras.EXTRA_MODE_LOCAL_SEARCH_ONLY.equals(mode);
            isVoiceDialOnlyMode = SuperDialExtras.EXTRA_MODE_VOICE_DIAL_ONLY.equals(mode);

            // see if a business category action item was specified
            actionType = ActionItem.from(intent.getIntExtra("com.belviren.client.actionitem.type", -1));
            // Restaurants and taxis search by their category name, while the generic business item
            // keeps the incoming query; all three force local-search-only mode.
            if ((actionType == ActionItem.RESTAURANTS) || (actionType == ActionItem.TAXIS) || (actionType == ActionItem.BUSINESSES)) {
                if (actionType != ActionItem.BUSINESSES) {
                    query = actionType.getName(getResources());
                }
                defaultToBusiness = true;
                isLocalSearchOnlyMode = true;
            }
        }
    }

    private void doRecognition() {
        closeKeyboard(textField);
        // fieldId is "vp_ls" or "vp_superdial" depending on the mode chosen in handleIntent.
        startListening(fieldId);
    }

    private void doBusinessSearch(String query) {
        // Passing -1 drops the count from the places tab label until results arrive.
        setPlacesCount(-1);

        String displayedQuery = null;
        // If the user modifies the query manually, just search with it
        if (curSearchText == null || curSearchText.length() == 0) {
            if (actionType == ActionItem.RESTAURANTS) {
                displayedQuery = getResources().getString(R.string.superdialer_restaurants);
            } else if (actionType == ActionItem.TAXIS) {
                displayedQuery = getResources().getString(R.string.superdialer_taxis);
            }
        }
        businessAdaptor.executeSearch(query, curSpokenLocation, displayedQuery);
    }

    private void doSearch(String query, boolean fromRecognition) {
        doSearch(query, fromRecognition, false);
    }

    private void doSearch(String query, boolean fromRecognition, boolean hurryUpLocalSearch) {
        // Blank input becomes "" and is never deduplicated, so clearing the field always refreshes
        // both lists.
        if (query == null || query.trim().length() == 0) {
            query = "";
        } else if (query != null && curSearchText != null) {
            // don't search again if the query stayed the same
            if (query.trim().equalsIgnoreCase(curSearchText.trim())) return;
        }

        curSearchText = query;

        doContactSearch(query);

        // A recognized query switches tabs: contacts in plain superdial mode, where business
        // results are only reset for later, otherwise places with an immediate business search.
        if (fromRecognition) {
            if (!defaultToBusiness && !isLocalSearchOnlyMode) {
                onShowPeople();
                setPlacesCount(-1);

                businessAdaptor.resetSearch(query, curSpokenLocation);
            } else {
                onShowPlaces();
                doBusinessSearch(query);
            }
        } else if (isShowingPlaces()) {
            // Typed text on the places tab waits 1.5 s; removing pending messages first means only
            // the last query typed within that window is searched.
            if (hurryUpLocalSearch) {
                doBusinessSearch(query);
            } else {
                // delay the business search while the user is typing
                eventHandler.removeMessages(EVENT_LOCAL_SEARCH);
                Message m = eventHandler.obtainMessage(EVENT_LOCAL_SEARCH);
                Bundle data = new Bundle();
                data.putString("query", query);
                m.setData(data);
                eventHandler.sendMessageDelayed(m, 1500);
            }
        } else {
            // On the contacts tab the business list is reset to the new query rather than
            // searched.
            setPlacesCount(-1);
            businessAdaptor.resetSearch(query, curSpokenLocation);
        }
    }

    private void doContactSearch(String query) {
        if (!isLocalSearchOnlyMode) {
            // The asynchronous match only starts for non-empty text, but the adaptor and the tab
            // label are updated even for "".
            if (query != null && query.length() > 0) {
                contactMatcher.startSearchAsync(query, 100.0f);
            }
            contactsAdaptor.notifyQueryUpdated(query);
            setPeopleCount(-1);
        }
    }

    private void onTabClicked(Button tab) {
        // A disabled tab is the selected one, so clicking the current tab does nothing and
        // isShowingPlaces reads the selection from this state.
        if (tab.isEnabled() == false) return;

        Button selectedTab;
        Button tabToActivate;

        if (tab == contactsTab) {
            // Activate contacts tab and disable biz.
            selectedTab = contactsTab;
            tabToActivate = placesTab;

            selectedTab.setBackgroundResource(R.drawable.tab_right_normal);

            // The adaptor also handles item clicks, so one object owns both rows and clicks for
            // the tab.
            listView.setAdapter(contactsAdaptor);

            listView.setOnItemClickListener(contactsAdaptor);

        } else {
            selectedTab = placesTab;
            tabToActivate = contactsTab;

            selectedTab.setBackgroundResource(R.drawable.tab_left_normal);

            listView.setAdapter(businessAdaptor);

            listView.setOnItemClickListener(businessAdaptor);

            // Switching to places runs the business search for whatever is in the field, so
            // results match the text at once.
            String query = textField.getText().toString();
            if (query.length() > 0) {
                doBusinessSearch(query);
            }
        }

        selectedTab.setTextColor(0xFF585858);
        // Disabling marks this tab as selected; the other tab is re-enabled and restyled as
        // clickable.
        selectedTab.setEnabled(false);

        tabToActivate.setBackgroundColor(Color.TRANSPARENT);
        tabToActivate.setTextColor(Color.WHITE);
        tabToActivate.setEnabled(true);
    }

    private void onShowPeople() {
        onTabClicked(contactsTab);
    }

    private void onShowPlaces() {
        onTabClicked(placesTab);
    }

    private boolean isShowingPlaces() {
        return placesTab.isEnabled() == false;
    }

    private void setPlacesCount(int count) {
        String suffix = "";
        // Only non-negative counts are shown; for example, 3 gives " (3)" inside the tab string,
        // while -1 gives an empty suffix.
        if (count > -1) suffix = " (" + count + ")";
        placesTab.setText(String.format(getString(R.string.vd_places_tab), suffix));

        // Updating the tab label is followed by moving the cursor back to the end of the text
        // field.
        Selection.setSelection(textField.getText(), textField.getText().length()); // force cursor to go to end
    }

    private void setPeopleCount(int count) {
        String suffix = "";
        if (count > -1) suffix = " (" + count + ")";
        contactsTab.setText(String.format(getString(R.string.vd_contacts_tab), suffix));

        Selection.setSelection(textField.getText(), textField.getText().length()); // force cursor to go to end
    }

    @Override
    protected boolean handleRecognitionText(String rec) {
        // setText fires onTextChanged, which clears the spoken location and posts a search 150 ms
        // later for the recognized text.
        textField.setText(rec);

        // low recognition confidence: show the overlay
        if (confidence < 50.0f) {
            addLowRecoOverlay();
        }

        return true;
    }

    private void onTextChanged(CharSequence s, int start, int before, int count) {
        // Consumes exactly one change event after a programmatic update.
        if (ignoreTextChange) {
            ignoreTextChange = false;
        } else {

            // once the user edits the text field the spoken location is no longer used
            curSpokenLocation = null;
            eventHandler.removeMessages(EVENT_SEARCH);

            // user hit enter
            if (count == 1 && s.toString().charAt(start) == '\n') {

                String s1 = s.toString().replace("\n", "");
                // This setText re-enters onTextChanged and posts EVENT_SEARCH, but the immediate
                // doSearch below sets curSearchText first, so that later event returns without
                // searching.
                textField.setText(s1);
                Selection.setSelection(textField.getText(), textField.getText().length()); // force cursor to go to end

                closeKeyboard(textField);

                // Hurrying skips the 1.5 s places delay because the user explicitly submitted.
                doSearch(s1.toString(), false, true);
            } else {
                // short delay so that fast typing does not start a search for each character
                eventHandler.sendEmptyMessageDelayed(EVENT_SEARCH, 150);
            }
        }
    }

    @Override
    protected void onSoftKeyboardShown() {
        super.onSoftKeyboardShown();
        // The header is hidden while the keyboard is up, and onSoftKeyboardHidden restores it and
        // the background.
        topContainer.setVisibility(View.GONE);

        container.setBackgroundColor(Color.BLACK);
    }

    @Override
    protected void onSoftKeyboardHidden() {
        super.onSoftKeyboardHidden();
        topContainer.setVisibility(View.VISIBLE);
        container.setBackgroundResource(R.drawable.background);
    }

    private void setupEventHandler() {
        // Created once, so repeated calls keep the same handler and any queued messages.
        if (eventHandler == null) {
            eventHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case EVENT_SEARCH:
                        removeMessages(EVENT_SEARCH);
                        // Reads the field when the message fires, so only the text present after
                        // the last 150 ms pause is searched.
                        doSearch(textField.getText().toString(), false);
                        break;
                    case EVENT_SEARCH_WITH_QUERY:
                        String query = msg.getData().getString("query");
                        // Searches as recognition first, then shows the query without letting the
                        // text watcher search again.
                        doSearch(query, true);
                        updateTextBoxWithoutSearching(query);
                        break;
                    case EVENT_LOCAL_SEARCH:
                        String localQuery = msg.getData().getString("query");
                        doBusinessSearch(localQuery);
                        break;
                    }
                }
            };
        }
    }

    private void updateTextBoxWithoutSearching(String newText) {
        // Must be set before setText, because the watcher runs synchronously inside setText.
        ignoreTextChange = true;
        textField.setText(newText);
        Selection.setSelection(textField.getText(), textField.getText().length()); // force cursor to go to end
    }

    // auto action code

    private boolean launchAction(String address, boolean autoAction) {
        boolean success = false;

        // A null or empty address neither logs nor dials, and the false return keeps callers from
        // finishing; acceptedItemName and acceptedItemType must be set before calling, since they
        // are passed to the dialer.
        if (address != null && address.length() > 0) {
            UserLoggingEngine.getInstance().landingPageAction(pageId, null, autoAction);
            DialActivity.dialNumber(SuperDialActivity.this, address, acceptedItemName, acceptedItemType);
            success = true;
        }

        return success;
    }

    @Override
    public void onAutoAction(ContactMatch autoContactMatch) {
    }

    // used when a contact or a number from the contact details has been clicked
    private void dialContact(long contactId, String address) {
        // The contact matcher is told which contact and number were used before the dial is
        // attempted.
        contactMatcher.notifyContactUsed(contactId, address);

        if (launchAction(address, false)) {
            finish();
        }
    }

    // contacts list listener

    @Override
    public void onContactMatchResultsUpdated(Vector<ContactMatch> results) {
        contactsAdaptor.notifyDataSetChanged();
        // The tab shows the size of the current result set, for example "(2)" for two matches.
        setPeopleCount(results.size());
    }

    @Override
    public void onContactMatchingFinished(Vector<ContactMatch> results) {
        contactsAdaptor.notifyContactMatchFinished();
    }

    @Override
    public void onContactClicked(ContactMatch contact) {
        acceptedItemName = contact.primaryDisplayName;
        Vector<ContactData> data = contact.getPhoneData();

        // Null phone data shows a toast; exactly one number dials at once; any other non-null list
        // opens a single-choice chooser.
        if (data == null) {
            Toast.makeText(this, R.string.localsearch_no_number, Toast.LENGTH_SHORT).show();
        } else if (data.size() == 1) {
            ContactData phoneData = data.firstElement();
            dialContact(contact.primaryContactID, phoneData.address);
        } else {
            final DialListAdaptor dialAdaptor = new DialListAdaptor(contact);
            final AlertDialog.Builder dialAlert = new AlertDialog.Builder(this);
            dialAlert.setTitle(getString(R.string.call) + " " + contact.primaryDisplayName);
            // The positive button only closes the dialog; choosing a row dials through
            // DialListAdaptor.onClick.
            dialAlert.setPositiveButton(getString(R.string.cancel_uc), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // The adaptor supplies the rows and handles the choice; -1 means no row is
            // preselected.
            dialAlert.setSingleChoiceItems(dialAdaptor, -1, dialAdaptor);
            dialAlert.show();
        }
    }

    public void onContactPhoneNumberClicked(ContactData clickedData) {
        // Sets the name used by launchAction before dialing the chosen number.
        acceptedItemName = clickedData.contact.primaryDisplayName;
        dialContact(clickedData.contact.primaryContactID, clickedData.address);
    }

    public void onRawPhoneNumberClicked(String number) {
        if (launchAction(number, false)) {
            finish();
        }
    }

    // local search related

    public void onBusinessListingClickedForCall(LocalSearchListing listing) {
        acceptedItemName = listing.getName();
        // Marks the dial as a business call for the dialer; this screen stays open after it.
        acceptedItemType = "dial:biz";

        // The click is reported to the local search service before the call is placed.
        lsManager.sendInfoActivityRequest(listing, "UserClickedToCallBrief");

        if (launchAction(listing.getPhoneNumber(), false)) {
        }
    }

    // detail view
    public void onBusinessListingClickedForDetails(LocalSearchListing listing) {
        lsManager.sendInfoActivityRequest(listing, "UserClickedDetails");

        Intent detailsIntent = new Intent(this, ListingDetailsActivity.class);
        detailsIntent.putExtra("ListingID", listing.getListingID());
        startActivity(detailsIntent);
    }

    public void onBusinessListingsUpdated(Vector<LocalSearchListing> singleList, boolean ongoingSearch) {
        // The count is only updated once the search is finished, so partial results leave the
        // label without a count.
        if (singleList != null && ongoingSearch == false) {
            setPlacesCount(singleList.size());
        }
    }

    /**
     * Serves as both the chooser's rows and its click listener, indexing the contact's phone data
     * by row position.
     */
    private class DialListAdaptor extends BaseAdapter implements DialogInterface.OnClickListener {

        private final ContactMatch contact;

        public DialListAdaptor(ContactMatch contact) {
            this.contact = contact;
        }

        public int getCount() {
            return contact.getPhoneData().size();
        }

        public View getView(int p, View convertView, ViewGroup parent) {
            // A new row view is built for each position, with its phone type text restyled for the
            // dialog's light background.
            SDItemPhoneNumberView view = SDItemPhoneNumberView.create(getApplicationContext(), contact.getPhoneData().elementAt(p));
            view.getPhoneTypeView().setTextAppearance(getApplicationContext(), R.style.ListCellPhoneNumberTextBlack);
            return view;
        }

        public Object getItem(int i) {
            // Items are identified only by position, which onClick uses as the index into the
            // phone data.
            return i;
        }

        public long getItemId(int i) {
            return i;
        }

        public void onClick(DialogInterface dialog, int which) {
            dialContact(contact.primaryContactID, (contact.getPhoneData().elementAt(which)).address);
        }
    }
}
