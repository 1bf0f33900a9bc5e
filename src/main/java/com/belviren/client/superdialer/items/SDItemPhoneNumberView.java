/*
 * Row view that shows one phone number as its heading and its type label as the subheading,
 * inflated from the superdial phone number layout, with an accessory image exposed to callers. The
 * ContactData factory converts the numeric type to a label and passes it to the string factory.
 * That factory inflates first, letting onFinishInflate find the child views, and then sets both
 * texts.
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

public class SDItemPhoneNumberView extends RelativeLayout {
	private TextView phoneType;
	private TextView phoneNumber;
	private ImageView accessory;
	
	public static SDItemPhoneNumberView create(Context context, String type, String number) {
		SDItemPhoneNumberView v = (SDItemPhoneNumberView)View.inflate(context, R.layout.superdial_item_phonenumber, null);
		v.setPhoneNumber(number);
		v.setPhoneType(type);
		return v;
	}
	
	public static SDItemPhoneNumberView create(Context context, ContactData detail) {
		// The platform's localized label for the type code, with "" as the custom label,
		// lowercased, so a home number reads "home" in an English locale.
		String type = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), detail.type, "").toString().toLowerCase();
		return SDItemPhoneNumberView.create(context, type, detail.address);
	}
	
	public SDItemPhoneNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Fields are null until inflation finishes, and stay null for any id the inflated layout
		// lacks.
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
