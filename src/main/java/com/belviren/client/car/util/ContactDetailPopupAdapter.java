/*
 * Shows a single-choice dialog that lists each detail of one contact. The adapter acts both as the
 * list's data source and as its click handler. A tap dismisses the dialog and reports the contact
 * and the tapped row index to the listener. The cancel button only dismisses.
 */
package com.belviren.client.car.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belviren.client.R;
import com.belviren.client.contacts.ContactMatch;
import com.belviren.client.superdialer.items.SDItemPhoneNumberView;

public class ContactDetailPopupAdapter extends  BaseAdapter  implements DialogInterface.OnClickListener{
    private final ContactMatch contact;
    private final Context context; 
    private final ContactDetailPopupAdapterListener listener;

    public interface ContactDetailPopupAdapterListener  {
        void onContactDetailClicked( final ContactMatch contact, final int detailType );
    }

    public ContactDetailPopupAdapter( ContactMatch contact,  ContactDetailPopupAdapterListener listener, Context context )  {
        this.contact = contact;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // One row per detail, which assumes getNumDetails matches the size of the getAllData list
        // that getView indexes.
        return contact.getNumDetails();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // The position indexes getAllData directly. A new view is created on every call and
        // convertView is never reused.
        final SDItemPhoneNumberView view = SDItemPhoneNumberView.create(context, contact.getAllData().get(position));

        // Restyles the phone type label with ListCellPhoneNumberTextBlack, overriding the row's
        // default look.
        view.getPhoneTypeView().setTextAppearance(context, R.style.ListCellPhoneNumberTextBlack);
        return view;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Dismisses first, then reports. which is the tapped row index and is passed as
        // detailType, so the listener gets a position in the contact's detail list.
        listener.onContactDetailClicked(contact, which);
    }
    
    public static void showDetailSelectionDialog( final ContactMatch contact, final Context context, final String actionName, final ContactDetailPopupAdapterListener listener)  {
        final ContactDetailPopupAdapter adaptor = new ContactDetailPopupAdapter(contact, listener, context);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        
        // The title joins actionName and the display name with a space. For example, "Call" gives
        // "Call " followed by the name. The cancel action sits in the positive button slot.
        dialogBuilder.setTitle(actionName + " " + contact.primaryDisplayName)
                .setPositiveButton(context.getResources().getString(R.string.cancel_uc), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setSingleChoiceItems(adaptor, -1, adaptor)
                .show();
    }

}
