/*
 * A tappable row that shows the chosen contact's display name and, when one exists, the contact's
 * photo, or a prompt when no contact is set. It stores the contact and a query string and hands
 * the contact to the registered listener on each tap. Picking a new contact is left to that
 * listener, which reports the choice back through setContact.
 */
package com.belviren.client.messaging;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.contacts.ContactMatch;
import com.belviren.client.util.ContactUtil;

public class MessagingContactSelector extends RelativeLayout
{
    public static interface ContactSelectorListener
    {
        public void onContactSelectorClicked(MessagingContactSelector selector, ContactMatch contact);
    }

    private TextView label;
    private ImageView picture;
    private String query;
    private ContactMatch contact;
    private ContactSelectorListener listener;

    public MessagingContactSelector(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        label = (TextView) findViewById(R.id.label);
        picture = (ImageView) findViewById(R.id.picture);

        // The photo stays hidden until setContact finds a photo URI.
        picture.setVisibility(View.GONE);

        setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                if (listener != null)
                {
                    // The contact passed may be null when none has been chosen yet.
                    listener.onContactSelectorClicked(MessagingContactSelector.this, contact);
                }
            }
        });
    }

    public void setMessageContactListener(ContactSelectorListener listener)
    {
        this.listener = listener;
    }

    public void setQuery(String query)
    {
        // Only stored for callers; this view does not read the query itself.
        this.query = query;
    }

    public String getQuery()
    {
        return query;
    }

    /**
     * Uses the child views resolved in onFinishInflate, so it must not be called before inflation.
     */
    public void setContact(ContactMatch contact)
    {
        this.contact = contact;

        if (contact == null)
        {
            label.setText(getContext().getString(R.string.messaging_activity_choose_contact));
            picture.setVisibility(View.GONE);
        }
        else
        {
            label.setText(contact.primaryDisplayName);

            Uri photoUri = ContactUtil.getPhotoUri(getContext(), contact.primaryContactID);

            if (photoUri != null)
            {
                picture.setVisibility(View.VISIBLE);
                picture.setImageURI(photoUri);
            }
            else
            {
                picture.setVisibility(View.GONE);
            }
        }
    }

    public ContactMatch getContact()
    {
        return contact;
    }
}
