/*
 * Builds a contact row view from one of three layouts and fills it with a name, and optionally a
 * phone type and number, a checkbox and a contact photo badge. Each static create inflates the
 * chosen layout first. Inflation runs onFinishInflate to look up the child views, and only then is
 * text set on them, so every setter depends on inflation having finished. Richer factories build
 * on plainer ones: the ContactMatch and number overloads call the name-and-layout overload, and
 * the checkbox overload calls the number overload.
 */
package com.belviren.client.superdialer.items;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.contacts.ContactMatch;
import com.belviren.client.util.ContactUtil;

public class ItemContactView extends LinearLayout {
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_ALTERNATE = 1;
	public static final int TYPE_WITH_NUMBER = 2;

	private QuickContactBadge contactBadgeView;
	private ImageView contactBadgeImageView;
	private TextView contactNameView;
	private TextView phoneTypeView;
	private TextView phoneNumberView;
	private ImageView checkBox;
	
	/**
	 * Caller-owned payload attached to the row; nothing in this class reads it.
	 */
	private Object info;
	
	public static ItemContactView create(Context context, String name, int type) {
		int layoutId = R.layout.sd_item_contact;
		// Any type other than the two named constants, TYPE_NORMAL included, falls through to the
		// default layout.
		if (type == TYPE_ALTERNATE) layoutId = R.layout.sd_item_contact_alternate;
		else if (type == TYPE_WITH_NUMBER) layoutId = R.layout.sd_item_contact_with_number;
		ItemContactView v = (ItemContactView) View.inflate(context, layoutId, null);
		v.setContactName(name);
		return v;
	}
	
	public static ItemContactView create(Context context, ContactMatch match, int type) {
		ItemContactView v = ItemContactView.create(context, match.primaryDisplayName, type);
		// findViewById yields null when the chosen layout has no badge, so the badge step is
		// skipped for such layouts.
		if (v.getContactBadgeView() != null) {
			// A match whose phone list is null or empty gets a grayed name and a badge with no
			// number. Otherwise the address of the first entry, at index 0, is passed to the
			// badge.
			if (match.getPhoneData() == null || match.getPhoneData().size() == 0) {
				v.disable();
				ContactUtil.applyContactImageToQuickContactBadge(match.primaryContactID, v.getContactBadgeView(), "call", null, context);
			} else {
				String number = match.getPhoneData().get(0).address;
				ContactUtil.applyContactImageToQuickContactBadge(match.primaryContactID, v.getContactBadgeView(), "call", number, context);
			}
		}
		return v;
	}
	
	public static ItemContactView create(Context context, String name, String type, String number) {
		// Always uses the with-number layout; the type argument here is a label string, not a
		// layout constant.
		ItemContactView v = create(context, name, TYPE_WITH_NUMBER);
		v.getPhoneTypeView().setText(type);
		v.getPhoneNumberView().setText(number);
		return v;
	}
	
	public static ItemContactView create(Context context, String name, String type, String number, boolean hasCheckbox) {
		ItemContactView v = create(context, name, type, number);
		// GONE rather than INVISIBLE, so a hidden checkbox leaves no empty space in the row.
		v.getCheckBox().setVisibility(hasCheckbox ? View.VISIBLE : View.GONE);
		// A null or empty label hides the type view entirely instead of showing a blank line.
		if (type == null || type.length() == 0) {
			// TODO: hide this item All together, single table
			v.getPhoneTypeView().setVisibility(View.GONE);
		}
		return v;
	}
	
	public ItemContactView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setInfo(Object info) {
		this.info = info;
	}
	
	public Object getInfo() {
		return info;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Fields stay null until inflation completes, and any id the inflated layout lacks leaves
		// its field null.
		contactNameView = (TextView)findViewById(R.id.contact_name);
		contactBadgeView = (QuickContactBadge)findViewById(R.id.contact_badge);
		contactBadgeImageView = (ImageView)findViewById(R.id.contact_image_badge);
		phoneTypeView = (TextView)findViewById(R.id.phone_type);
		phoneNumberView = (TextView)findViewById(R.id.phone_number);
		checkBox = (ImageView)findViewById(R.id.check_box);
	}
	
	private void setContactName(String name) {
		getContactNameView().setText(name);
	}
	
	private void disable() {
		// Only the name color changes; no enabled or click state is touched here.
		getContactNameView().setTextColor(Color.GRAY);
	}
	
	public String getContactName() {
		return getContactNameView().getText().toString();
	}
	
	public QuickContactBadge getContactBadgeView() {
		return contactBadgeView;
	}
	
	public ImageView getContactBadgeImageView() {
		return contactBadgeImageView;
	}
	
	public TextView getContactNameView() {
		return contactNameView;
	}
	
	public TextView getPhoneTypeView() {
		return phoneTypeView;
	}
	
	public TextView getPhoneNumberView() {
		return phoneNumberView;
	}
	
	public ImageView getCheckBox() {
		return checkBox;
	}
}
