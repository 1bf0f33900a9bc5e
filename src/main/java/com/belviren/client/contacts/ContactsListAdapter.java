/*
 * Feeds a contact-picker list in which the first rows are prebuilt views, one per detail of the
 * matcher's top choice, followed by rows for the matcher's sorted contacts, with the total capped
 * at MAX_LIST_ITEMS. reset fills the cached view list and remembers the first detail and the
 * other-choices header. getView, getItem and getItemId subtract the number of top rows to index
 * into the sorted contacts. The parent activity's action type ("call", "sms" or "email") picks the
 * icons and titles.
 */
package com.belviren.client.contacts;

import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.core.contacts.ContactDetail;
import com.belviren.client.core.contacts.ContactsMatcher;
import com.belviren.client.core.contacts.DisplayItem;
import com.belviren.client.core.contacts.BelvirenContact;
import com.belviren.client.core.logging.Logger;

import java.util.Vector;

public class ContactsListAdapter extends BaseAdapter
{
	/**
	 * Facts about the top choice's first detail, captured while building its views; the type stays
	 * empty for email, and for call when the contact id is -1.
	 */
	String m_topChoiceDetailType;
	String m_topChoiceDetailAddress;
	String m_topChoiceName;
	int m_topChoiceId;

	ContactSelectActivity m_parentContext;
	ContactsMatcher m_contactsMatcher;

	public static final int MAX_LIST_ITEMS = 25;
	private static Logger log = Logger.getLogger(ContactsListAdapter.class);

	/**
	 * Cached rows for the top choice, one per detail in detail order; its size is the position
	 * where sorted-contact rows begin.
	 */
	Vector<View> m_topChoiceDetailViewList = new Vector<View>();

	/**
	 * Header view taken from the last top-choice detail row; it stays null until a top choice with
	 * at least one detail has been built.
	 */
	TextView m_otherChoicesHeader = null;

	public ContactsListAdapter(ContactSelectActivity parentContext, ContactsMatcher contactsMatcher)
	{
		this.m_contactsMatcher = contactsMatcher;
		this.m_parentContext = parentContext;
    
	}
	
	/**
	 * Rebuilds the cached top-choice rows from the matcher's current top choice; getView and
	 * getItemId line up with getCount and getItem only once this has run for that top choice.
	 */
	public void reset()
	{
		m_topChoiceDetailViewList.clear();
		buildTopChoiceDetailViews();
		
	}

	/**
	 * Besides refreshing the list, keeps the header's count in step with the matcher.
	 */
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
		updateOtherChoicesCount();
	}

	void updateOtherChoicesCount()
	{
		int count = m_contactsMatcher.getNumContacts();
		// A zero count hides the header, and a header only exists once a top choice with
		// at least one detail has been built.
		if( count == 0 && m_otherChoicesHeader != null ){
			m_otherChoicesHeader.setVisibility(View.GONE);
		}
		else if( count > 0 && m_otherChoicesHeader != null ){
			m_otherChoicesHeader.setVisibility(View.VISIBLE);
			m_otherChoicesHeader.setText("Other Choices (" + count + ")");
		}
	}

	void buildTopChoiceDetailViews()
	{
		BelvirenContact c = m_contactsMatcher.getTopChoice();
		if( c != null ){
			int numDetails = c.getNumDetails();
			for( int i = 0; i < numDetails; i++ ){
				ContactDetail cd = c.getDetail(i);
				int id = R.layout.contact_top_choice_detail_item;
				View detailView = View.inflate(m_parentContext, id, null);

				ImageView iv = (ImageView)detailView.findViewById(R.id.image_action);
				
				// text for the contact address
				TextView tv = (TextView)detailView.findViewById(R.id.text_contact_address);
				tv.setText(cd.getAddress());

				String title = "";
				String type = "";
				
				// A call to id -1 gets a plain title because no phone type label is looked up for
				// it; sms always looks up the label, and email uses none.
				if( "call".equals(m_parentContext.m_actionType) ){
					if( c.getId() == -1 ){
						title = "Call";
					}
					else{
						type = ContactsContract.CommonDataKinds.Phone.getTypeLabel(m_parentContext.getResources(), cd.getType(), "").toString();
						title = "Call " + type;
					}
					iv.setImageResource(R.drawable.sym_action_call);
				}
				else if( "sms".equals(m_parentContext.m_actionType) ){
					type = ContactsContract.CommonDataKinds.Phone.getTypeLabel(m_parentContext.getResources(), cd.getType(), "").toString();
					title = "Text " + type;
					iv.setImageResource(R.drawable.sym_action_sms);
				}
				else if( "email".equals(m_parentContext.m_actionType) ){
					title = "Email ";
					iv.setImageResource(R.drawable.sym_action_email);
				}

				TextView tv1 = (TextView)detailView.findViewById(R.id.text_title);
				tv1.setText(title);

				// set the detail index to this specific contact detail.
				DisplayItem di = new DisplayItem(c, i);
				detailView.setTag(di);
				
				if( i == 0 ){
					// hold on to top choice info
					m_topChoiceId = c.getId();
					m_topChoiceDetailAddress = cd.getAddress();
					m_topChoiceName = c.getName();
					m_topChoiceDetailType = type;
				}

				// Only the last detail row's header is referenced, so the count text is updated on
				// that row alone.
				if( i >= numDetails - 1 ){
					// hold on to a reference to the other choices header
					m_otherChoicesHeader = (TextView)detailView.findViewById(R.id.text_other_choice_count);
				}

				m_topChoiceDetailViewList.add(detailView);
			}
		}
	}

	/**
	 * Rows past the cached top-choice views are inflated fresh on every call, and convertView is
	 * ignored; with 3 top rows, position 5 shows sorted contact 2.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int topChoiceDetailSize = m_topChoiceDetailViewList.size();

		boolean isPhoneType = false;

		if( "call".equals(m_parentContext.m_actionType) ){
			isPhoneType = true;
		}
		else if( "sms".equals(m_parentContext.m_actionType) ){
			isPhoneType = true;
		}

		View row;
		if( position >= topChoiceDetailSize ){

			row = View.inflate(m_parentContext, R.layout.contact_item_view, null);

			DisplayItem item = m_contactsMatcher.getSortedContacts().get(position - topChoiceDetailSize);

			row.setTag(item);

			BelvirenContact c = item.contact;
			ContactDetail cd = item.getContactDetail();

			TextView txtContactName = (TextView)row.findViewById(R.id.text_contact_name);
			TextView txtContactDetail = (TextView)row.findViewById(R.id.text_contact_address);
			TextView txtContactType = (TextView)row.findViewById(R.id.text_contact_type);
			ImageView iv = (ImageView)row.findViewById(R.id.image_action);
			
			QuickContactBadge qcb = (QuickContactBadge)row.findViewById(R.id.image_contact);
			txtContactName.setText(c.getName());
			txtContactDetail.setText( cd.getAddress() );

			// choose the action image for this row
			if( "call".equals(m_parentContext.m_actionType) ){
				iv.setImageResource(R.drawable.sym_action_call);
			}
			else if( "sms".equals(m_parentContext.m_actionType) ){
				iv.setImageResource(R.drawable.sym_action_sms);
			}
			else if( "email".equals(m_parentContext.m_actionType) ){
				iv.setImageResource(R.drawable.sym_action_email);
			}

			if( isPhoneType ){
				String typeString = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
					m_parentContext.getResources(), 
					cd.getType(), 
					"").toString();
					
				
				// An empty label from getTypeLabel hides the type text for this row.
				if( typeString == null || typeString.length() == 0 ){
					txtContactType.setVisibility(TextView.GONE);
				}
				else{
					txtContactType.setText(typeString);
				}
			}
			AndroidContactUtil.applyContactImageToQuickContactBadge(c.getId(), qcb,
				m_parentContext.m_actionType, cd.getAddress(), m_parentContext);
			
			
		}
		else{
			row = m_topChoiceDetailViewList.elementAt(position);
		}

		return row;
	}

	/**
	 * Adds the top choice's detail count to the number of contacts, then caps the sum: 3 details
	 * and 40 contacts give 43, which is returned as 25.
	 */
	public int getCount()
	{
		BelvirenContact topChoice = m_contactsMatcher.getTopChoice();

		int count = m_contactsMatcher.getNumContacts();

		if( topChoice != null ){
			count += topChoice.getNumDetails();
		}

		if( count > MAX_LIST_ITEMS ){
			count = MAX_LIST_ITEMS;
		}
		return count;
	}

	/**
	 * Top-choice rows yield null; other positions map to sorted contacts, offset by the top
	 * choice's detail count.
	 */
	public Object getItem(int position)
	{
		BelvirenContact topChoice = m_contactsMatcher.getTopChoice();
		DisplayItem item = null;
		if( topChoice == null ){
			item = m_contactsMatcher.getSortedContacts().get(position);
		}
		else{
			int topChoiceDetailSize = topChoice.getNumDetails();
			if( position >= topChoiceDetailSize ){
				// past the top contact, retrieve object at the right index
				item = m_contactsMatcher.getSortedContacts().get(position - topChoiceDetailSize);
			}
			else{
				item = null;
			}
		}
		return item;
	}

	/**
	 * Top rows take the id from the DisplayItem stored in the view's tag, so every one of them
	 * reports the top contact's id.
	 */
	public long getItemId(int position)
	{
		int topChoiceDetailSize = m_topChoiceDetailViewList.size();
		long l;
		if( position >= topChoiceDetailSize ){
			// past the top contact, retrieve object at the right index
			l = m_contactsMatcher.getSortedContacts().getId(position - topChoiceDetailSize);
		}
		else{
			// get the display item object that is attached to the tag, and get 
			// the id of that.
			DisplayItem di = (DisplayItem)(this.m_topChoiceDetailViewList.elementAt(position).getTag());
			l = di.getContactId();
		}
		return l;
	}

}
