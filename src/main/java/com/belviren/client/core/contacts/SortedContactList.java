package com.belviren.client.core.contacts;

import java.util.Vector;

//
// This class holds a list of contacts sorted by some algorithm.
//
// No, it is not thread safe
//
public class SortedContactList {
  

	
	
	
  private static final float DIFF_SCORE_THRESH = 5.0f;
  
  private ContactListListener m_listener;
  private Vector m_displayItems;

  private int[] m_phoneTypes;
  private int[] m_emailTypes;
  //
  // Replace the display items with the items of the given list
  //
  public void updateList(Vector allContacts) {
      // Remove all of the contacts.
      if (m_displayItems != null )
      {
    	  m_displayItems.removeAllElements();
      }
      else
      {
    	  m_displayItems = new Vector(allContacts.size());
      }
      
      for (int i = 0; i < allContacts.size(); i++) {
    	  //this just makes a copy of the pointers
          m_displayItems.addElement(((DisplayItem) allContacts.elementAt(i)));
      }
      notifyListener();
  }


  
  public void setListener(ContactListListener listener)
  {
	  this.m_listener=listener;
  }
  
  private void notifyListener()
  {
	  if (m_listener != null) {
          m_listener.listChanged();
      }
  }
  
  public int getNumDisplayItems() {
      return m_displayItems == null ? 0: m_displayItems.size();
  }

  /**
   * True only before the first updateList. An empty list after an update returns false.
   */
  public boolean isNoDisplayItems() {
      return m_displayItems == null;
  }

  
  /**
   * Throws on a bad index, or with a NullPointerException before the first updateList.
   */
  public DisplayItem get(int displayIndex) {
      // No error checking.  Exception OK here.
      return (DisplayItem) m_displayItems.elementAt(displayIndex);
  }
  
  /**
   * Returns null for an index outside the list.
   */
  public String getAddress(int displayIndex) {
	  String cd = null;
      if (m_displayItems != null && displayIndex >= 0 && displayIndex < m_displayItems.size()) {
    	  DisplayItem di = (DisplayItem) m_displayItems.elementAt(displayIndex);
    	  BelvirenContact c = di.contact;
    	  ContactDetail d = c.getDetail(di.detailIndex);
    	  cd=d.getAddress();
      }
      return cd;
	  
  }
  
  public int getId(int displayIndex) {
	  // -1 for an out-of-range index, the same value as a synthesized number contact.
	  int id = -1;
      if (m_displayItems != null && displayIndex >= 0 && displayIndex < m_displayItems.size()) {
    	  DisplayItem di = (DisplayItem) m_displayItems.elementAt(displayIndex);
    	  BelvirenContact c = di.contact;
    	  id=c.getId();
      }
      return id;
	  
  }
  
  public String getName(int displayIndex) {
	  String name = null;
      if (m_displayItems != null && displayIndex >= 0 && displayIndex < m_displayItems.size()) {
    	  DisplayItem di = (DisplayItem) m_displayItems.elementAt(displayIndex);
    	  BelvirenContact c = di.contact;
    	  name=c.getName();
      }
      return name;
	  
  }
  
  
  /**
   * Detail MRU plus contact match score. For example, 4 + 20 gives 24. It returns 0 outside the
   * list.
   */
  public float getScore(int displayIndex) {
	  float score = 0f;
      if (m_displayItems != null && displayIndex >= 0 && displayIndex < m_displayItems.size()) {
    	  DisplayItem di = (DisplayItem) m_displayItems.elementAt(displayIndex);
    	  BelvirenContact c = di.contact;
    	  ContactDetail cd = c.getDetail(di.detailIndex);
    	  score=cd.getScore()+c.getScore(false);
      }
      return score;
	  
  }
  
  
  /**
   * Ratio of the first detail's MRU score to the second's. For example, 6/2 gives 3, which does
   * not beat the default threshold of 3. No second choice gives 100. A zero second with a positive
   * first gives 10. Both zero, or a null first, gives 0.
   */
  public float MRUDiffToNextChoice(DisplayItem firstChoice, DisplayItem secondChoice)
  {
	  
	  
	  float diffScore = 0f;
	  
	  if ((firstChoice !=null) && (secondChoice ==null))
	  {
		  diffScore = 100f;
	  }
	  else if ((firstChoice !=null) && (secondChoice !=null))
	  {
		  
		  BelvirenContact c1 = firstChoice.contact;
    	  BelvirenContact c2 = secondChoice.contact;
      
    	  ContactDetail cd1 = c1.getDetail(firstChoice.detailIndex);
    	  ContactDetail cd2 = c2.getDetail(secondChoice.detailIndex);
    	  
    	  float score1 = cd1.getScore();
    	  float score2 = cd2.getScore();
    	  
    	  if (score2 > 0.0)
    	  {
    		  diffScore = score1/score2;
    	  }
    	  else
    	  {
    		  if (score1 > 0.0)
    		  {
    			  diffScore = 10f;
    		  }
    	  }
    	  
    	  // This means that one detail has no MRU score
    	  // if the diffscore for the first is above some threshold, it may be an auto action
    	  // example when there is one first choice from one contact with very high MRU, but none
    	  // for the second choice of any other contact
      }
      
      
      return diffScore;
	  
  }

}
