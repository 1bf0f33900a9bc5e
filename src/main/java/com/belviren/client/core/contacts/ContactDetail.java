/*
 * Holds one address of a contact with its type, and a score made of an MRU-derived part plus a
 * boost. Details compare so that higher scores sort first.
 */
package com.belviren.client.core.contacts;

import com.belviren.client.core.mru.MRU;
import com.belviren.client.core.util.SortUtils;
import com.belviren.client.core.util.StringUtils;

public class ContactDetail implements SortUtils.Comparable {
  public static final int ANY_TYPE = -1;

  private String m_address;
  private int m_type;
  private float m_MRUScore;
  private float m_boostScore = 0;

  public ContactDetail(String address, int type) {
    m_address = address;
    m_type = type;
    m_MRUScore = 0;
    m_boostScore = 0;
  }
  
  public ContactDetail(String address, int type, float boostScore) {
    m_address = address;
    m_type = type;
    m_MRUScore = 0;
    m_boostScore = boostScore;    
  }

  public String getAddress() {
    return m_address;
  }
  
  public int getType() {
    return m_type;
  }

  public float getMRUScore() {
    return m_MRUScore;
  }
  
  public float getScore() {
      return m_MRUScore + m_boostScore;
  }
  
  public void setScore(float score) {
      m_MRUScore = m_boostScore = score;
  }
  
  /**
   * Replaces only the MRU part with the MRU's normalized count for this application, contact id
   * and address; the boost stays as it was.
   */
  public void computeMRUScore(MRU mru, String applicationName, int contactID) {
    m_MRUScore = mru.getNormalizedCount(applicationName, contactID, m_address);
  }

  /**
   * Gives descending order: a detail scoring 3 compared with one scoring 5 returns 1, so it sorts
   * after. Any argument that is not a ContactDetail returns -1.
   */
  public int compareTo(Object o2) {
    if (!(o2 instanceof ContactDetail)) {
      return -1;
    }
    ContactDetail d2 = (ContactDetail) o2;
    return ((m_MRUScore + m_boostScore < d2.getScore()) ? 1 : (m_MRUScore + m_boostScore > d2.getScore()) ? -1 : 0);
  }
  
  /**
   * True when both addresses are null, when they are equal ignoring case, or when both look like
   * phone numbers whose cleaned forms StringUtils reports as the same. A null on only one side
   * gives false, and other itself must be non-null.
   */
  public boolean sameDetail(ContactDetail other) {
    boolean r = false;
    String other_addr = other.getAddress();
    
    if (other_addr == null || m_address == null) {
        r = (m_address == other_addr);
    }
    else if (m_address.compareToIgnoreCase(other_addr) == 0) {
      r = true;
    }
    else if (StringUtils.isPhoneNumber(m_address) && StringUtils.isPhoneNumber(other_addr)) {
      // unusual case where two phone numbers in one contact are the same but different formats
      String n1 = StringUtils.cleanPhoneNumber(m_address);
      String n2 = StringUtils.cleanPhoneNumber(other_addr);
      if (StringUtils.arePhoneNumbersTheSame(n1, n2)) {
        r = true;
      }
    }
    
    return r;
  }
}
