/*
 * Row view that shows one phone number as its heading and the number's type label as its
 * subheading, and exposes an accessory image to callers. The ContactData factory turns the numeric
 * phone type into a label and passes it to the string factory. That factory inflates the layout
 * and then sets both texts.
 */
package com.belviren.client.superdialer.items;

import android.content.Context;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.contacts.ContactData;

public class ItemPhoneNumberView extends RelativeLayout {
	private TextView phoneType;
	private TextView phoneNumber;
	private ImageView accessory;
	
	public static ItemPhoneNumberView create(Context context, String type, String number) {
		ItemPhoneNumberView v = (ItemPhoneNumberView)View.inflate(context, R.layout.sd_item_phonenumber, null);
		v.setPhoneNumber(number);
		v.setPhoneType(type);
		return v;
	}
	
	public static ItemPhoneNumberView create(Context context, ContactData detail) {
		// getTypeLabel maps the contact type code to the platform's localized label, with "" as
		// the custom label, and the result is lowercased, so a mobile entry reads "mobile" in an
		// English locale.
		String type = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), detail.type, "").toString().toLowerCase();
		return ItemPhoneNumberView.create(context, type, detail.address);
	}
	
	public ItemPhoneNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The heading view holds the number and the subheading view holds the type label.
		phoneNumber = (TextView)findViewById(R.id.item_heading);
		phoneType = (TextView)findViewById(R.id.item_subheading);
		accessory = (ImageView)findViewById(R.id.item_accessory);
	}
	
	public void setPhoneType(String ptype) {
		getPhoneTypeView().setText(ptype);	
	}
	
	public String getPhoneType() {
		return getPhoneTypeView().getText().toString();
	}
	
	public void setPhoneNumber(String pnumber) {
		getPhoneNumberView().setText(pnumber);	
	}
	
	public String getPhoneNumber() {
		return getPhoneNumberView().getText().toString();
	}
	
	public TextView getPhoneTypeView() {
		return phoneType;
	}
	
	public TextView getPhoneNumberView() {
		return phoneNumber;
	}
	
	public ImageView getAccessory() {
		return accessory;
	}
}
