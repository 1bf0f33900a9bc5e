/*
 * Pairs a contact with one of its details by index, making one display row.
 */
package com.belviren.client.core.contacts;

public class DisplayItem
{
  public BelvirenContact contact;
  public int detailIndex;

  public DisplayItem(BelvirenContact contact, int detailIndex) {
      this.contact = contact;
      this.detailIndex = detailIndex;
  }
  
  
  public int getContactId() {
      return contact.getId();
  }

  /**
   * Null when detailIndex is out of range.
   */
  public ContactDetail getContactDetail() {
      return contact.getDetail(detailIndex);
  }


}
