package com.belviren.client.contacts;

import android.content.Context;
import android.os.Handler;

import com.belviren.client.logging.Logger;
import com.belviren.client.mru.MRU;

import java.util.Vector;

/**
 * Matches a name to a contact, for calling, messaging, emailing, etc.
 */

public class ContactMatcher implements AsyncContactSorterCallback {
	private static Logger log = Logger.getLogger(ContactMatcher.class);
	
    /**
     * Action type call.
     */
    public static final String ACTION_CALL = "call";
    
    /**
     * Action type message.
     */
    public static final String ACTION_MESSAGE = "message";
    
    /**
     * Action type sms.
     */
    public static final String ACTION_SMS = "sms";
    
    /**
     * Action type email.
     */
    public static final String ACTION_EMAIL = "email";

    /**
     * Action for Facebook Messaging
     */
    public static final String ACTION_FACEBOOK = "facebook";
    
    // performs no auto action, just brings up the contact chooser
    public static final int TYPE_AUTO_ACTION_NEVER = 0;
    // attempts to select a contact automatically if a confident one is returned
    public static final int TYPE_AUTO_ACTION_IF_CONFIDENT = 1;
    // attempts to select the top contact regardless of confidence
    public static final int TYPE_AUTO_ACTION_ALWAYS = 2;
    
    private final Context context;
    private final Handler handler;

    private final ContactRequestManager contactManager;
    /**
     * Shared handoff slot. persistMatches fills it, and the next constructed ContactMatcher takes
     * it and clears it, so only one instance reuses it.
     */
    private static ContactRequestManager persistedContactManager;
    
    /**
     * ID of the latest request. Callbacks carrying any other ID are dropped.
     */
    private int curRequestID = 0;
    
    private final ContactMatchListener listener;

    private ContactType m_actionType;

    private int[] m_phoneTypes;
    private int[] m_emailTypes;
    private int[] m_socialTypes;

    private float m_recognizerConfidenceScore = 0;
    private int m_autoActionType = TYPE_AUTO_ACTION_NEVER;
    
    private boolean checkAutoAction = true;

    private boolean usingPersistedContacts;
    
    private final MRU m_mru = MRU.getMRU();

    /**
     * Creates a new ContactMatcher.
     * @param theCallback The ContactMatchListener that receives events as contact matching is performed.
     * @param theContext The context used to access the address book.
     * @param theHandler The handler that asynchronous results are posted to.
     */
    public ContactMatcher(ContactMatchListener theCallback, android.content.Context theContext,  Handler theHandler) {
    	listener = theCallback;

    	if(persistedContactManager == null) {
        	usingPersistedContacts = false;
        	contactManager = new ContactRequestManager(this); 
        } else {
        	contactManager = persistedContactManager;
        	contactManager.setCallback(this);
        	persistedContactManager = null;
        	usingPersistedContacts = true;
        }
        context = theContext;
        handler = theHandler;

        ContactConstants.init();
    }
    
    /**
     * Creates a new ContactMatcher that posts asynchronous results to a new Handler.
     * @param theCallback The ContactMatchListener that receives events as contact matching is performed.
     * @param theContext The context used to access the address book.
     */
    public ContactMatcher(ContactMatchListener theCallback, Context theContext) {
    	this(theCallback, theContext, new Handler());
    }
    
    /**
     * Must run before any search or notifyContactUsed call, since those dereference m_actionType.
     * The SMS array also serves CALL.
     */
    public void initialize(String actionType, int[] theSMSTypes, int[] theEmailTypes, int[] theSocialTypes) {
    	m_actionType = ContactType.of(actionType);
    	m_phoneTypes = theSMSTypes;
    	m_emailTypes = theEmailTypes;
    	m_socialTypes = theSocialTypes;
    }
    
    public void stop() {
    	// Disarmed so that results still arriving can't trigger an auto action.
    	checkAutoAction = false;
    	contactManager.stop();
    }

    public boolean usingPersistedContacts() {
    	return usingPersistedContacts;
    }
    
    /**
     * Starts the matching process.
     * @param phrase The PHRASE to match.
     * @param confidenceScore The recognition confidence score of the phrase.
     * @return the best contact match scored so far, or null if the phrase is empty.
     */
    public ContactMatch startSearch(String phrase, float confidenceScore) {
    	// Fetches on the caller's thread and scores once to return a best match at once. The
    	// manager then continues sorting. A null or blank phrase returns null and leaves the
    	// previous request current.
    	ContactMatch bestMatch = null;
    	m_recognizerConfidenceScore = confidenceScore;
        if(phrase != null && phrase.trim().length() != 0) {
            // request the matches from the address book
            Vector<ContactMatch> matchMetadata = ContactDBUtil.getContactMatches(context, phrase, m_actionType.getLookupTypes(), m_actionType.keepUnrelatedContacts());
            curRequestID = contactManager.createNewSortRequest(matchMetadata, phrase, m_actionType, getRequestedTypes(), m_mru);
            bestMatch = contactManager.scoreContacts(m_actionType.keepUnrelatedContacts());
            // Re-armed because stop() clears it.
            checkAutoAction = true;
            contactManager.start();
        }
    	return bestMatch;
    }
    
    /**
     * The fetch runs inside the request on the manager, and results arrive only through callbacks.
     * checkAutoAction is re-armed here, since stop() clears it.
     */
    public void startSearchAsync(String phrase, float confidenceScore) {
    	m_recognizerConfidenceScore = confidenceScore;
        if(phrase != null && phrase.trim().length() != 0) {
        	curRequestID = contactManager.createNewFetchAndSortRequest(context, m_actionType, phrase, getRequestedTypes(), m_mru);
        	checkAutoAction = true;
            contactManager.start();
        }
    }

    private int[] getRequestedTypes() {
    	// Switching on a null m_actionType throws NullPointerException. Types not listed get null.
    	switch(m_actionType) {
    	case SMS:
    	case CALL:
    		return m_phoneTypes;
    	case EMAIL:
    		return m_emailTypes;
    	case FACEBOOK:
    		return m_socialTypes;
    	default:
    		return null;
    	}    
    }

    /**
     * Returns a sorted list of currently matching contacts, best match first.
     * @return a sorted list of currently matching contacts, best match first.
     */
    public Vector<ContactMatch> getSortedContacts() {
        return contactManager.getSortedContacts();
    }

    public void persistMatches() {
    	persistedContactManager = contactManager;
    }

    /**
     * Returns the best contact from what has been fetched already.
     * @return the best contact from what has been fetched already.
     */
    public ContactMatch getBestContact() {
        return contactManager.getBestContact();
    }

    /**
     * Returns the number of contacts that have been fetched and are in the process of sorting or have already been sorted.
     * @return the number of contacts that have been fetched and are in the process of sorting or have already been sorted.
     */
    public int getNumContacts() {
        Vector<ContactMatch> matches = contactManager.getSortedContacts();
        return (matches != null ? matches.size() : 0);
    }

    /**
     * Attempts to perform a auto action.
     * @param sortedContacts A list of sorted contacts.
     */
    private void attemptAutoAction(Vector<ContactMatch> sortedContacts) {
    	// Runs at most once per request. A single result is not judged while sorting is still
    	// running, because more may follow.
    	if(checkAutoAction && sortedContacts != null && !sortedContacts.isEmpty() && (sortedContacts.size() != 1 || !contactManager.isRunning())) {
            checkAutoAction = false;
            
            // perform auto action if enabled and appropriate
            boolean autoAction = false;
            ContactMatch topMatch = sortedContacts.firstElement();
            // With IF_CONFIDENT, acting needs recognizer confidence of at least 0.1 and a top
            // contact strictly above the second one.
            if(m_autoActionType == TYPE_AUTO_ACTION_ALWAYS) {
                autoAction = true;
            } else if(m_autoActionType == TYPE_AUTO_ACTION_IF_CONFIDENT &&
                      m_recognizerConfidenceScore >= 0.1f &&
                      (sortedContacts.size() == 1 || topMatch.getScore(true) > sortedContacts.get(1).getScore(true))) {
            
            // No data means no action. With several entries, the top data score must lead the next
            // by more than 0.05: 0.80 against 0.74 acts, 0.80 against 0.76 does not.
            switch(topMatch.getAllData().size()) {
            case 0: break;
            case 1: autoAction = true; break;
            default: autoAction = (topMatch.getAllData().firstElement().getScore() - topMatch.getAllData().get(1).getScore() > 0.05f);
            }
            
            }
            
            if(autoAction) {
                listener.onAutoAction(topMatch);
            }
        }
    }
    
    public void setSynchronous(boolean sync) {
    	contactManager.setRunSynchronously(sync);
    }
    
    public boolean isSynchronous() {
    	return contactManager.isSynchronous();
    }

    public void setAutoActionType(int theType) {
    	m_autoActionType = theType;
    }
    
    /**
     * The long id is narrowed to int, so ids outside int range change value.
     */
    public static void notifyContactUsed(long id, String type, String action) {
    	MRU mru = MRU.getMRU();
    	mru.incrementCount(action, (int)id, type);
    }
    
    public void notifyContactUsed(long id, String type) {
    	notifyContactUsed(id, type, m_actionType.toString());
    }

	@Override
	public void onAsyncSortingStarted(int sortRequestID) {
		// no need to notify the listener because it started the sort
	}

	@Override
	public void onAsyncSortingUpdated(final int sortRequestID, final Vector<ContactMatch> sortedContacts) {
		// A synchronous manager is answered on its own thread. Otherwise the result is posted to
		// the handler, and the ID is checked again there because a newer search may start before
		// the post runs.
		if(sortRequestID  == curRequestID) {
			if(contactManager.isSynchronous()) {
				attemptAutoAction(sortedContacts);
				listener.onContactMatchResultsUpdated(sortedContacts);
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(sortRequestID  == curRequestID) {
							attemptAutoAction(sortedContacts);
							listener.onContactMatchResultsUpdated(sortedContacts);
						}
					}
				});
			}
		}
	}

	@Override
	public void onAsyncSortingFinished(final int sortRequestID, final Vector<ContactMatch> sortedContacts) {
		if(sortRequestID  == curRequestID) {
			if(contactManager.isSynchronous()) {
				attemptAutoAction(sortedContacts);
				listener.onContactMatchingFinished(sortedContacts);
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(sortRequestID  == curRequestID) {
							attemptAutoAction(sortedContacts);
							listener.onContactMatchingFinished(sortedContacts);
						}
					}
				});
			}
		}
	}
}
