package com.belviren.client.core.contacts;

import android.telephony.PhoneNumberUtils;

import com.belviren.client.core.logging.LogServerMgr;
import com.belviren.client.core.logging.Logger;
import com.belviren.client.core.mru.MRU;
import com.belviren.client.core.util.SortAlgorithm;
import com.belviren.client.core.util.StringUtils;

/**
 *
 * This class matches a recognized query against the contacts and decides
 * whether an action can be taken automatically on the best match.
 *
 */

public abstract class ContactsMatcher implements ContactListListener {
	
	private static Logger log = Logger.getLogger(ContactsMatcher.class);
	
	/**
	 * These defaults seed the public per-instance fields below. Only the instance fields are read
	 * by attemptAutoAction.
	 */
	public static final float AUTO_ACTION_MATCH_SCORE_THRESHOLD_DEFAULT = 19f;   //minimum overall score to attempt auto action
	public static final float AUTO_ACTION_MRU_DIFF_THRESHOLD_DEFAULT = 3f;  //second choice MRU score must be this much smaller than the first choice
	public static final float AUTO_ACTION_MATCH_DIFF_THRESHOLD_DEFAULT = 10.0f;  //the overall first choice score must be this much higher than the second choice
	public static final float AUTO_ACTION_MRU_ABS_THRESHOLD_DEFAULT = 0f;   //first choice score must be above this minimum
	public static final float AUTO_ACTION_REC_CONFIDENCE_THRESHOLD_DEFAULT = 0f;  //recognizer confidence must be above this
	
	/**
	 * Each matcher can tune these instance copies without touching the static defaults.
	 */
	public float AUTO_ACTION_MATCH_SCORE_THRESHOLD = AUTO_ACTION_MATCH_SCORE_THRESHOLD_DEFAULT;   //minimum overall score to attempt auto action
	public float AUTO_ACTION_MRU_DIFF_THRESHOLD = AUTO_ACTION_MRU_DIFF_THRESHOLD_DEFAULT; //second choice MRU score must be this much smaller than the first choice
	public float AUTO_ACTION_MATCH_DIFF_THRESHOLD = AUTO_ACTION_MATCH_DIFF_THRESHOLD_DEFAULT; //the overall first choice score must be this much higher than the second choice
	public float AUTO_ACTION_MRU_ABS_THRESHOLD = AUTO_ACTION_MRU_ABS_THRESHOLD_DEFAULT;  //first choice score must be above this minimum
	public float AUTO_ACTION_REC_CONFIDENCE_THRESHOLD = AUTO_ACTION_REC_CONFIDENCE_THRESHOLD_DEFAULT;   // recognizer confidence must be above this	
	
	
	
	public static final int TYPE_AUTO_ACTION_NEVER = 0;
	public static final int TYPE_AUTO_ACTION_IF_CONFIDENT = 1;
	public static final int TYPE_AUTO_ACTION_ALWAYS = 2;
	
	public static final float HOME_PHONE_BIAS =.004f;
	public static final float WORK_PHONE_BIAS =.005f;
	public static final float MOBILE_PHONE_BIAS=.006f;
	public static final float PREFERRED_TYPE_BOOST=.9f;
	public static final float REQUESTED_TYPE_BOOST=.99f;
	
	
	public static final String ACTION_EMAIL = "email";
	public static final String ACTION_CALL = "call";
	public static final String ACTION_SMS = "sms";
	
	
	
	
	
	
	/**
	 * The action type and the contact types that the action wants. All contacts
	 * will be returned but, if there are contacts at the top of the list that are of the same
	 * type as the requested type they will be put first in the list. So for example you want
	 * to sms many contacts but you just indicate home contacts, what you will get back is
	 * the full list of all contacts but displayed first in the list, out (possibly) of order
	 * will be all the contacts that have home contacts (if the home contact is the best for the
	 * recognition). The result will be that the app level would have the
	 * same list that the user would have to choose from
	 */
	protected String m_actionType;
	protected int[] m_phoneTypes;
	protected int[] m_emailTypes;
	
	private BelvirenContact m_topChoice = null;
	private float m_recognizerConfidenceScore = 0f;
	
	private int m_autoActionType = TYPE_AUTO_ACTION_NEVER;
	/**
	 * This is private and is only ever set to true. So attemptAutoAction runs its checks at most
	 * once per matcher.
	 */
	private boolean m_autoActionAttempted = false;
	protected ContactsMatcherListener m_listener = null;
	protected MRU m_mru;
	protected SortedContactList m_sortedContacts;
	protected ContactSorter m_contactSorter;
	
	protected abstract SortedContactList getNewSortedContactList();
	protected abstract SortAlgorithm getNewSortAlgorithm();
	protected abstract BelvirenContact handleStartSearch(String query);
		
	/**
	 * The abstract factory methods run here, before any subclass field initializers, so they must
	 * not depend on subclass fields. The sorted list must exist before the ContactSorter wraps it.
	 */
	protected ContactsMatcher(ContactsMatcherListener listener)
	{
		this.m_mru = MRU.getMRU();
		this.m_listener=listener;
		this.m_sortedContacts=getNewSortedContactList();
		this.m_contactSorter=new ContactSorter(m_sortedContacts,getNewSortAlgorithm());
		// List changes now call back into listChanged, which may fire an auto action.
		m_sortedContacts.setListener(this);
		LogServerMgr.initLogServer();
	}	
	
	
	
    /** make sure you call this method before passing the reference back to the app.
     * @param actionType
     * @param phoneTypes
     * @param emailTypes
     */
		
	public void initialize(String actionType,int[] phoneTypes,int[] emailTypes)
	{
		this.m_actionType=actionType;
		this.m_phoneTypes=phoneTypes;
		this.m_emailTypes=emailTypes;  
	}
	
	public void setAutoActionType(int autoActionType)
	{
		this.m_autoActionType=autoActionType;
	}
	
	
	
	public void setListener(ContactsMatcherListener listener)
	{
		this.m_listener=listener;
	}
	
	public SortedContactList getSortedContacts()
	{
		return this.m_sortedContacts;
	}
	
	

	/**
	 * Callback from SortedContactList that indicates that the list has changed.
	 */
	public void listChanged()
	{
		// Auto action is checked before the listener hears of the update, so onAutoAction can
		// arrive before onContactMatchResultsUpdate for the same change.
		attemptAutoAction();
		if (m_listener!=null)
		{
			m_listener.onContactMatchResultsUpdate();
		}
		
	}
    
    public int getNumContacts()
    {
      return m_sortedContacts.getNumDisplayItems();
    }
    
    
	
	
	
	public BelvirenContact getTopChoice()
	{
		return m_topChoice;
	}
	
	/**
	 * Returns the search's top contact. When there is none and the query is a phone number, it
	 * returns a synthesized contact instead.
	 */
	public BelvirenContact startSearch(String query,float recognizerConfidanceScore)
	{
		m_topChoice = null;
		m_topChoice = handleStartSearch(query);
		
		if (m_topChoice == null && query != null && StringUtils.isPhoneNumber(query)) {
			
			String number = PhoneNumberUtils.formatNumber(query);			
			BelvirenContact c = new BelvirenContact(number,new CustomPhoneDetailProvider(number));
			// The id -1 marks a contact built from the raw number. Listeners receive -1 as its
			// contactId.
			c.setId(-1);
			// This uses the static default, not the tunable field. The strict ">" test in
			// attemptAutoAction does not pass with the score equal to the threshold.
			c.setScore(AUTO_ACTION_MATCH_SCORE_THRESHOLD_DEFAULT);
			
			ContactDetail cd = new ContactDetail(number, 7);
			c.addDetail(cd);
			
			m_topChoice = c;
		}
		// Stored for attemptAutoAction, which runs later from listChanged.
		this.m_recognizerConfidenceScore=recognizerConfidanceScore;
		// ALWAYS skips every threshold and takes detail 0. Setting the flag stops
		// attemptAutoAction from firing again on later list changes.
		if ((m_autoActionType == TYPE_AUTO_ACTION_ALWAYS) && (m_topChoice != null)) {			
			this.m_autoActionAttempted=true;  
			// go ahead and submit, no matter what -- will just choose the first detail possible
			if (m_topChoice.getNumDetails() > 0 && m_listener!=null) {
				m_listener.onAutoAction(m_topChoice.getId(), m_topChoice.getDetail(0).getAddress());
			}
		}
		return m_topChoice;
	}
	

	
	public void onItemSelected(int contactId, String address) {
		// The selection is counted in the MRU, which raises this contact's future MRU scores for
		// the same action type.
		m_mru.incrementCount(m_actionType, contactId, address);
		
		if (m_listener!=null)
		{
			m_listener.onItemSelected(contactId, address);
		}		
	}


	/**
	 * Gates, in order: confidence, first detail's MRU minimum, match score, MRU ratio to the
	 * runner-up. A failure at any gate still uses up the single attempt.
	 */
	private void attemptAutoAction() {
		
		log.info("in attempAutoAction + tpe " + m_autoActionType + " topchoice " + m_topChoice);
		if (m_autoActionType != TYPE_AUTO_ACTION_NEVER && m_topChoice != null && !m_autoActionAttempted) {


			if (LogServerMgr.isEnabled())
			{
				LogServerMgr.addToLogString("attempting auto action: m_topChoice " + m_topChoice + " autoActionType " + m_autoActionType);
			}
			
			
			//don't attempt unless there is another choice or sorting has finished
			
			int count = 0;
			
			// The outer guard ensures this, so count is 1 plus the displayed contacts.
			if (m_topChoice != null)
			{
				count++;
			}
			
			count = count + m_sortedContacts.getNumDisplayItems();
			
			if (LogServerMgr.isEnabled())
			{
				LogServerMgr.addToLogString("Count " + count + " is Sorting " + m_contactSorter.isSorting());
			}
			
			// Since count is at least 1, this waits until another contact is displayed or sorting
			// has stopped. Otherwise a later listChanged retries.
			if ((count > 1) || (count > 0 && (m_contactSorter.isSorting() == false)))
			{
			
			
				// The flag is set before the thresholds run, so failing them is not retried.
				m_autoActionAttempted = true;
				
				if (LogServerMgr.isEnabled())
				{
				LogServerMgr.addToLogString("Rec Confidence Score " + m_recognizerConfidenceScore + " THRESH " + AUTO_ACTION_REC_CONFIDENCE_THRESHOLD);
				
				LogServerMgr.addToLogString(this.m_mru.toString(m_actionType));

				}
								
				
				if (m_recognizerConfidenceScore >= AUTO_ACTION_REC_CONFIDENCE_THRESHOLD) {	// check that recognizer confidence is met
	
					
					// Detail 0 is the top choice's first detail in its current order.
					DisplayItem firstChoice = new DisplayItem(this.m_topChoice, 0);
	
					float firstChoiceMRUScore = 0.0f;
					ContactDetail firstChoiceDetail = firstChoice.getContactDetail();
					
					if (firstChoiceDetail != null) {
						firstChoiceMRUScore = firstChoiceDetail.getScore();
					}
					
					if (LogServerMgr.isEnabled())
					{
					LogServerMgr.addToLogString("firstChoiceMRUScore " + firstChoiceMRUScore + " AUTO_ACTION_MRU_ABS_THRESHOLD " + AUTO_ACTION_MRU_ABS_THRESHOLD);
					}
					if (firstChoiceMRUScore >= AUTO_ACTION_MRU_ABS_THRESHOLD) { // first choice MRU score meets minimum threshold	
					
					
						// The default runner-up is the top contact's own second detail.
						DisplayItem secondChoice = null;				
						if (m_topChoice.getNumDetails() > 1) {
							secondChoice = new DisplayItem(m_topChoice,1);
						}
						
						
						// this maybe changed to the first contact choice if it is a choice AND
						// (1.) the first detail match is within a certain score of the current choice and
						// (2.) the next choice's first detail has better MRU score
						
						
						if (m_sortedContacts.getNumDisplayItems() > 0) {
							
							DisplayItem secondContactChoice = m_sortedContacts.get(0);
							
							float secondChoiceScore = secondContactChoice.contact.getScore(false);
							float firstChoiceScore = m_topChoice.getScore(false);
							
							if (LogServerMgr.isEnabled())
							{
							LogServerMgr.addToLogString("secondChoiceScore " + secondChoiceScore + " firstChoiceScore " + firstChoiceScore 
									+ " AUTO_ACTION_MATCH_DIFF_THRESHOLD " + AUTO_ACTION_MATCH_DIFF_THRESHOLD);
							}
							
							// The next contact competes only if its match score is close. For
							// example, top 30 with threshold 10 requires more than 20.
							if (secondChoiceScore > firstChoiceScore - AUTO_ACTION_MATCH_DIFF_THRESHOLD) 
							{
								
								// It replaces the runner-up only when its detail has the higher
								// MRU score.
								if ((secondChoice == null) || (secondContactChoice.getContactDetail().getScore() > secondChoice.getContactDetail().getScore())) 
								{
									secondChoice = secondContactChoice;
									if (LogServerMgr.isEnabled())
									{
									LogServerMgr.addToLogString("Using second choice from next contact");
									}
								}
							}
						}
						
						
						float score = m_topChoice.getScore(false);	// first contact's score
						// 1000 stands for "no runner-up" and is far above any MRU diff threshold.
						float diffScore = 1000.0f;
							
						
		
						if (secondChoice != null) {
							diffScore = m_sortedContacts.MRUDiffToNextChoice(firstChoice, secondChoice);
						}
							
							if (LogServerMgr.isEnabled())
							{
							LogServerMgr.addToLogString("score " + score + " AUTO_ACTION_MATCH_SCORE_THRESHOLD " + AUTO_ACTION_MATCH_SCORE_THRESHOLD 
									+ " diffScore "+ diffScore +" AUTO_ACTION_MRU_DIFF_THRESHOLD " + AUTO_ACTION_MRU_DIFF_THRESHOLD);
							}
							
							
							// Both tests are strict. Score 25 with ratio 4 passes the defaults
							// (19, 3). A ratio of exactly 3 does not.
							boolean shouldAttemptAutoAction = ((score > AUTO_ACTION_MATCH_SCORE_THRESHOLD) && (diffScore > AUTO_ACTION_MRU_DIFF_THRESHOLD));
							
							if (shouldAttemptAutoAction && firstChoiceDetail != null) {
								
								if (LogServerMgr.isEnabled())
								{
								LogServerMgr.addToLogString("Attempting autoAction");
								}
							
								
								String address = firstChoice.getContactDetail().getAddress();
								
								if (m_listener!=null)
								{
									m_listener.onAutoAction(firstChoice.getContactId(), address);
								}
							}							
						}
					}
				 }
			}
			
				if (LogServerMgr.isEnabled())
				{
				// The log is flushed after every real attempt, whether or not an action fired.
				LogServerMgr.sendToServer();
				}
		}
		
	
	
	
}
