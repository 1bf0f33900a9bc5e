package com.belviren.client.core.contacts;

import com.belviren.client.core.mru.MRU;
import com.belviren.client.core.util.SortUtils;

import java.util.Vector;

/**
 * Ordered best first by match score plus best MRU score, then by name.
 */
public class BelvirenContact implements SortUtils.Comparable
{
    private String m_name;
    private int m_id;
    private float m_score;
    private float m_bestMRUScore;//the MRU score of this contact for the action
    private Vector<ContactDetail> m_details; //Contact Detail objects here
    
    private ContactDetailProvider m_detailProvider;
    
    /**
     * Returns a detail based on index in the vector
     * @param index
     * @return ContactDetail, or null if the index is out of range
     */
    public ContactDetail getDetail(int index)
    {
    	return (m_details != null) && (index >= 0) && (index < m_details.size()) 
    		? m_details.elementAt(index)
            : null;
    }
    
    public void setScore(float score)
    {
    	this.m_score=score;
    }
    
    /**
     * Pass true to add the cached best MRU score to the match score.
     */
    public float getScore(boolean getBestMRUScore)
    {
    	if (getBestMRUScore)
    	{
    		return this.m_score+this.m_bestMRUScore;
    	}
    	else
    	{
    		return this.m_score;
    	}
    }
    
    public float getBestMRUScore()
    {
    	return this.m_bestMRUScore;
    }
    
    
    /**
     * Caches the MRU score of this contact for the given action type.
     */
    public void computeMRUScore(MRU mru, String actionType)
    {
    	// Keyed by m_id, so set the id before computing.
    	this.m_bestMRUScore=mru.getNormalizedCount(actionType, this.m_id);
    }
    
    
    public void computeMRUScoresForDetails(MRU mru,String actionType)
    {
    	
    	if(m_details !=null)
    	{
    		for (int i = 0; i < m_details.size(); i++) {
    			ContactDetail cd=m_details.elementAt(i);
    			cd.computeMRUScore(mru,actionType, this.m_id);
            }
    		
    	}
    	
    }
    
    
    
    public int getId()
    {
    	return this.m_id;
    }
    
    public void setId(int id)
    {
    	this.m_id = id;
    }

    /**
     * Constructor. 
     * @param name
     * @param detailProvider 
     */
    public BelvirenContact(String name,ContactDetailProvider detailProvider)
    {
        this.m_name=name;
        this.m_detailProvider=detailProvider;
        
    }
	
    
    public String getName()
    {
    	return this.m_name;
    }

    public void setName(String name)
    {
    	this.m_name=name;
    }
    
    public int getNumDetails()
    {
    	return (m_details == null) ? 0 : m_details.size();
    }
    
    
    /**
     * Sorts the details of the contact.
     */
    
    public void sortDetails()
    {
    	if (m_details != null)
    	{
    		// After sorting, detail 0 is the first in ContactDetail's order, and that is the
    		// detail auto action uses.
    		SortUtils.quicksort(m_details);
    	}
    }
    
   
    /**
     * Populates phone numbers via the ContactDetailProvider
     * @param contactType filters to fetch specific kinds of contact details
     */
    public void addPhoneNumberDetails(int contactType)
    {
    	if (m_detailProvider != null)
    	{
    		// The provider is queried with the current m_id, so setId must come first.
    		Vector v = m_detailProvider.getPhoneDetails(contactType, m_id);
    		for (int i = 0; i < v.size(); i++ )
    		{
    			addDetail((ContactDetail)v.elementAt(i));
    		}
    	}
    }
    
    
    /**
     * Fetches all of the email details from the ContactDetailProvider
     * @param contactType int type of contact to fetch
     */
    public void addEmailDetails(int contactType)
    {
    	if (m_detailProvider != null)
    	{
    		Vector v = m_detailProvider.getEmailDetails(contactType, m_id);
    		for (int i = 0; i < v.size(); i++ )
        	{
    			ContactDetail chosenContactDetail = (ContactDetail)v.elementAt(i);    		
    			addDetail(chosenContactDetail);
        	}
    	}
    }
    
    
    /**
     * detail must be non-null. Each check scans every existing detail.
     */
    private boolean containsDetail(ContactDetail detail)
    {
    	if (m_details != null)
    	{
    		for (ContactDetail cd : m_details)
    		{
    			if (detail.sameDetail(cd))
    			{
    				return true;
    			}	
    		}	
    	}
    	return false;
    }
    
    
    /**
     * Place contact details into the contact. If an equal contact detail
     * already exists on this contact it will be ignored.
     * @param detail 
     */
    
    
    public void addDetail(ContactDetail detail)
    {
    	if (m_details == null)
    	{
    		m_details = new Vector<ContactDetail>(); 
    	}    	
    	if (!containsDetail(detail))
    	{    		
    		m_details.addElement(detail);
    	}
    }
    
    
    //compareTo, makes this class sortable by SortUtils
    
	public int compareTo(Object o2) {
		
		// Any non-BelvirenContact sorts after this one.
		if (!(o2 instanceof BelvirenContact))  
		{
			return -1;   
		}
		
		BelvirenContact c2 = (BelvirenContact) o2;
		
		float i1Score=this.getScore(false);
		float i2Score=c2.getScore(true);
		
		// Compares totals. For example, 20+5 vs 22+1 puts this first (-1).
		if (i1Score + this.m_bestMRUScore > i2Score)
		{
			return -1; //returns -1 if it's before so we want if score is higher, i.e. o1==this
		}
		else if (i1Score + this.m_bestMRUScore < i2Score)
		{
			return 1; //returns 1 if it's after the current item, i.e. o1!=this but has lower score
		}
		else
		{
			// Equal totals fall back to a case-insensitive name order. If either name is null, the
			// result is 0.
			if ((this.m_name != null) && (c2.m_name != null))
			{
				return m_name.compareToIgnoreCase(c2.m_name);  //if o1's name is bigger compareTo gives a positive number
			}
			return 0;
		}
		    }
	
	
	
	
	
}
