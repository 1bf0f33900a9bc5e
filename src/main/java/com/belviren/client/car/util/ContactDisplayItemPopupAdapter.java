package com.belviren.client.car.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belviren.client.R;
import com.belviren.client.contacts.ContactData;
import com.belviren.client.superdialer.items.SDItemPhoneNumberView;

/**
 * Lists some of a contact's numbers (those of a spoken type) in a single-choice dialog; the tapped
 * number goes to the listener. Works like ContactDetailPopupAdapter, over the given items.
 */
public class ContactDisplayItemPopupAdapter extends BaseAdapter implements DialogInterface.OnClickListener {
	private final ContactData[] items;
	private final Context context;
	private final ContactDisplayItemPopupAdapterListener listener;

	public interface ContactDisplayItemPopupAdapterListener {
		void onContactDisplayItemClicked(ContactData[] comboBox, ContactData item);
	}

	public ContactDisplayItemPopupAdapter(ContactData[] items, ContactDisplayItemPopupAdapterListener listener, Context context) {
		this.items = items;
		this.listener = listener;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SDItemPhoneNumberView view = SDItemPhoneNumberView.create(context, items[position]);
		view.getPhoneTypeView().setTextAppearance(context, R.style.ListCellPhoneNumberTextBlack);
		return view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		listener.onContactDisplayItemClicked(items, items[which]);
	}

	/**
	 * The title is the action followed by the contact's name; cancelling calls no listener.
	 */
	public static void showDetailSelectionDialog(ContactData[] items, Context context, String action, ContactDisplayItemPopupAdapterListener listener) {
		ContactDisplayItemPopupAdapter adaptor = new ContactDisplayItemPopupAdapter(items, listener, context);
		String name = items.length > 0 ? items[0].contact.primaryDisplayName : "";
		new AlertDialog.Builder(context)
				.setTitle(action + " " + name)
				.setPositiveButton(context.getResources().getString(R.string.cancel_uc), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setSingleChoiceItems(adaptor, -1, adaptor)
				.show();
	}
}
