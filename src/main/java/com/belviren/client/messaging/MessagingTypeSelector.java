/*
 * Shows which address of a contact (phone number, email or Facebook) will carry a message and lets
 * the user switch to another through a drop-down popup. setContact picks the contact's first data
 * entry as the default selection; refreshSelection then rebuilds selectionItems from every other
 * entry, updates the label and shows the arrow only when alternatives exist. togglePopup opens a
 * TypeSelectionPopUp whose list reads selectionItems through TypeSelectionAdapter, and choosing a
 * row replaces the selection, rebuilds the list and notifies the listener. The listener also hears
 * when the popup opens and closes.
 */
package com.belviren.client.messaging;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.contacts.ContactData;
import com.belviren.client.contacts.ContactMatch;
import com.belviren.client.ui.BetterPopupWindow;
import com.belviren.client.util.ActivityUtil;

import java.util.Vector;

public class MessagingTypeSelector extends RelativeLayout
{
    /**
     * Receives selection changes from both setContact and popup picks, plus popup open and close
     * events.
     */
    public static interface TypeSelectorListener
    {
        public void onTypeSelectorTypeChanged(MessagingTypeSelector selector, ContactDataSelection data);

        public void onTypeSelectorPopupChanged(MessagingTypeSelector selector, BetterPopupWindow popup, boolean isOpen);
    }

    /**
     * Pairs one contact address with how a Facebook entry is to be used; phone and email entries
     * carry None.
     */
    public static class ContactDataSelection
    {
        public static enum ContactDataSelectionExtra
        {
            None, FacebookMessage, FacebookWallPost
        }

        public final ContactData selection;
        public final ContactDataSelectionExtra extra;

        public ContactDataSelection(ContactData data)
        {
            this(data, ContactDataSelectionExtra.None);
        }

        public ContactDataSelection(ContactData data, ContactDataSelectionExtra extra)
        {
            this.selection = data;
            this.extra = extra;
        }

        @Override
        public boolean equals(Object o)
        {
            // Two selections are equal only when both the address data and the extra match, which
            // lets refreshSelection remove the current choice from the list by value. Any other
            // type falls back to Object's identity check.
            if (o instanceof ContactDataSelection)
            {
                ContactDataSelection other = (ContactDataSelection) o;
                return other.selection.equals(this.selection) && other.extra.equals(this.extra);
            }
            else
            {
                return super.equals(o);
            }
        }

        @Override
        public int hashCode()
        {
            // Uses both fields, matching equals, so equal selections share a hash.
            return this.selection.hashCode() * 7 + this.extra.hashCode() * 13;
        }
    }

    /**
     * Backs the popup list directly with selectionItems, so each row is one alternative to the
     * current selection and row positions are the vector's indexes.
     */
    private class TypeSelectionAdapter extends BaseAdapter
    {
        public int getCount()
        {
            return MessagingTypeSelector.this.selectionItems.size();
        }

        public Object getItem(int position)
        {
            return MessagingTypeSelector.this.selectionItems.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row view is inflated on every call; convertView is not reused.
            View v = View.inflate(getContext(), R.layout.messaging_phone_type_item, null);
            final ImageView picture = (ImageView) v.findViewById(R.id.icon);
            TextView label = (TextView) v.findViewById(R.id.label);

            ContactDataSelection item = selectionItems.get(position);

            if (item.selection.isPhoneNumber())
            {
                picture.setImageResource(R.drawable.ic_msg_sms);

                // Builds the lowercased type name followed by the address inside a font tag
                // carrying the special text colour as an integer, and Html.fromHtml turns that
                // markup into styled text.
                String text = item.selection.getFormattedType(getResources()).toLowerCase() + " <font color="
                        + getResources().getColor(R.color.text_special) + ">" + item.selection.address + "</font>";
                label.setText(Html.fromHtml(text));
            }
            else if (item.selection.isEmail())
            {
                picture.setImageResource(R.drawable.ic_msg_email);

                String text = "email <font color=" + getResources().getColor(R.color.text_special) + ">"
                        + item.selection.address + "</font>";

                label.setText(Html.fromHtml(text));
            }
            else if (item.selection.isFacebook())
            {
                picture.setImageResource(R.drawable.ic_msg_fb);
                if (selection.extra == ContactDataSelection.ContactDataSelectionExtra.FacebookMessage)
                {
                    label.setText(getContext().getString(R.string.messaging_activity_facebook_message));
                }
                else
                {
                    label.setText(getContext().getString(R.string.messaging_activity_facebook_post));
                }
            }

            return v;
        }
    }

    public class TypeSelectionPopUp extends BetterPopupWindow
    {
        private ListView list;

        public TypeSelectionPopUp(View anchor)
        {
            super(anchor);
        }

        /**
         * Builds the popup content from the messaging_phone_type_popup layout, using the anchor's
         * context for the inflater.
         */
        protected void onCreate()
        {
            LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup root = (ViewGroup) inflater.inflate(R.layout.messaging_phone_type_popup, null);
            list = (ListView) root.findViewById(R.id.list);

            list.setAdapter(new TypeSelectionAdapter());
            list.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
                {
                    // The chosen item must be read before refreshSelection, because that call
                    // clears and rebuilds selectionItems and shifts the positions.
                    selection = selectionItems.get(arg2);

                    refreshSelection();

                    if (listener != null)
                    {
                        listener.onTypeSelectorTypeChanged(MessagingTypeSelector.this, selection);
                    }

                    TypeSelectionPopUp.this.dismiss();
                }
            });

            // Tapping the area outside the list closes the popup without changing the selection.
            root.findViewById(R.id.blank_area).setOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
                    TypeSelectionPopUp.this.dismiss();
                }
            });

            setContentView(root);
        }
    }

    private ContactMatch contact;
    private TextView label;
    private ImageView arrow;
    private ContactData type;
    private ContactDataSelection selection;
    private TypeSelectorListener listener;
    private TypeSelectionPopUp selectionPopup;
    private boolean init = false;
    /**
     * Holds every address of the contact except the current selection, in the contact's data
     * order; empty means there is nothing to switch to.
     */
    private Vector<ContactDataSelection> selectionItems = new Vector<ContactDataSelection>();

    public MessagingTypeSelector(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        label = (TextView) findViewById(R.id.label);
        arrow = (ImageView) findViewById(R.id.icon2);

        setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                togglePopup();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        // Skipped in the layout editor; otherwise the arrow reset is handed to
        // ActivityUtil.scheduleOnMainThread after each layout pass instead of running inline.
        if (!isInEditMode())
        {
            ActivityUtil.scheduleOnMainThread(new Runnable()
            {
                public void run()
                {
                    showArrowDown();
                }
            });
        }
    }

    /**
     * Any request to show the selector becomes GONE while no contact is set, so it cannot appear
     * with nothing to show.
     */
    @Override
    public void setVisibility(int visibility)
    {
        // stop us from activating if there is no contact selected
        if (contact == null)
        {
            super.setVisibility(GONE);
        }
        else
        {
            super.setVisibility(visibility);
        }
    }

    private void showArrowDown()
    {
        new Matrix();
    }

    private void showArrowUp()
    {
        new Matrix();
    }

    public void setContact(ContactMatch contact)
    {
        this.contact = contact;

        // A contact with no addresses hides the selector just like a missing one, and the listener
        // is not told in either case.
        if (contact == null || !contact.hasData())
        {
            super.setVisibility(GONE);
        }
        else
        {
            // Defaults to the first address. A Facebook entry defaults to a wall post, the same
            // extra refreshSelection gives Facebook items, so the remove by equality finds it.
            type = contact.getAllData().firstElement();

            if (type.isPhoneNumber())
            {
                selection = new ContactDataSelection(type);
            }
            else if (type.isEmail())
            {
                selection = new ContactDataSelection(type);
            }
            else if (type.isFacebook())
            {
                selection = new ContactDataSelection(type, ContactDataSelection.ContactDataSelectionExtra.FacebookWallPost);
            }

            refreshSelection();
            // The listener hears about the default choice as well as about later popup picks.
            if (listener != null)
            {
                listener.onTypeSelectorTypeChanged(this, selection);
            }
        }
    }

    /**
     * Requires contact and selection to be set; setContact and the popup click, its two callers,
     * both set them first. With a phone, an email and a Facebook entry and the phone selected, the
     * list ends as [email, Facebook wall post] and the arrow shows.
     */
    private void refreshSelection()
    {
        selectionItems.removeAllElements();
        for (ContactData item : contact.getAllData())
        {
            if (item.isFacebook())
            {
                selectionItems.add(new ContactDataSelection(item, ContactDataSelection.ContactDataSelectionExtra.FacebookWallPost));
            }
            else
            {
                selectionItems.add(new ContactDataSelection(item));
            }
        }
        // Removes by equals, so only an entry with the same data and the same extra is dropped.
        selectionItems.remove(selection);

        Resources res = BelvirenApplication.getInstance().getResources();
        if (selection.selection.isPhoneNumber())
        {
            String text = selection.selection.getFormattedType(getResources()).toLowerCase() + " <font color="
                    + res.getColor(R.color.text_special) + ">" + selection.selection.address + "</font>";

            label.setText(Html.fromHtml(text));
        }
        else if (selection.selection.isEmail())
        {
            String text = "email <font color=" + res.getColor(R.color.text_special) + ">"
                    + selection.selection.address + "</font>";

            label.setText(Html.fromHtml(text));
        }
        else if (selection.selection.isFacebook())
        {
            if (selection.extra == ContactDataSelection.ContactDataSelectionExtra.FacebookMessage)
            {
                label.setText(getContext().getString(R.string.messaging_activity_facebook_message));
            }
            else
            {
                label.setText(getContext().getString(R.string.messaging_activity_facebook_post));
            }
        }

        // With a single address the list is empty, the arrow is hidden and togglePopup will not
        // open anything.
        if (selectionItems.isEmpty())
        {
            arrow.setVisibility(GONE);
        }
        else
        {
            arrow.setVisibility(VISIBLE);
        }

        // The layout request leads to onLayout, which schedules the arrow reset.
        requestLayout();
    }

    public ContactMatch getContact()
    {
        return contact;
    }

    public ContactDataSelection getSelection()
    {
        return selection;
    }

    public void setMessageTypeListener(TypeSelectorListener listener)
    {
        this.listener = listener;
    }

    /**
     * A first tap opens the popup when alternatives exist and a second tap closes it; a non-null
     * selectionPopup is how an open popup is recognized.
     */
    public void togglePopup()
    {
        if (selectionPopup == null)
        {
            if (!selectionItems.isEmpty())
            {
                showArrowUp();

                selectionPopup = new TypeSelectionPopUp(this);
                selectionPopup.setPaddingEnabled(false);
                selectionPopup.setUseAllWidth(true);
                // When the popup is dismissed, the listener is told it closed and the field is
                // cleared so the next tap opens a fresh popup.
                selectionPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
                {
                    public void onDismiss()
                    {
                        if (listener != null)
                        {
                            listener.onTypeSelectorPopupChanged(MessagingTypeSelector.this, selectionPopup, false);
                        }

                        selectionPopup = null;
                        showArrowDown();
                    }
                });
                selectionPopup.showPopDownMenu(0, 0, BetterPopupWindow.AnimationStyle.FadeIn);
                if (listener != null)
                {
                    listener.onTypeSelectorPopupChanged(this, selectionPopup, true);
                }
            }
        }
        else
        {
            // Clears the field and resets the arrow directly, so the next tap opens a new popup.
            selectionPopup.dismiss();
            selectionPopup = null;
            showArrowDown();
        }
    }
}
