package com.belviren.client.contacts;

import android.content.res.Resources;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.belviren.client.mru.MRU;

import java.io.Serializable;

/**
 * One address of a contact: a phone number, an email address or a Facebook id, with the
 * provider's type code. Its score ranks it among the contact's other addresses: a small bias per
 * phone type, a boost when its type was asked for, and how often it was used for the action.
 */
public class ContactData implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum Kind {
		Phone, Email, Facebook
	}

	public final ContactMatch contact;
	public final String address;
	public final int type;
	private final Kind kind;

	private float typeScore;
	private float typeMultiplier = 1.0f;
	private float mruScore;

	public ContactData(ContactMatch contact, Kind kind, String address, int type) {
		this.contact = contact;
		this.kind = kind;
		this.address = address;
		this.type = type;
	}

	public boolean isPhoneNumber() {
		return kind == Kind.Phone;
	}

	public boolean isEmail() {
		return kind == Kind.Email;
	}

	public boolean isFacebook() {
		return kind == Kind.Facebook;
	}

	/**
	 * The localized label of the type, e.g. "Mobile" or "Work"; a custom type gives "".
	 */
	public String getFormattedType(Resources res) {
		switch (kind) {
		case Phone:
			return Phone.getTypeLabel(res, type, "").toString();
		case Email:
			return Email.getTypeLabel(res, type, "").toString();
		default:
			return "Facebook";
		}
	}

	/**
	 * The parse type reported in the AcceptedText of a message sent to this address.
	 */
	public String getAcceptedTextTagStringForMessaging() {
		switch (kind) {
		case Phone:
			return "sms:def";
		case Email:
			return "email:def";
		default:
			return "social:def";
		}
	}

	/**
	 * The type bias and requested-type boost plus the MRU part; an address of a type other than
	 * the requested ones keeps a tenth of it.
	 */
	public float getScore() {
		return (typeScore + mruScore) * typeMultiplier;
	}

	/**
	 * Sets the type part of the score. With requested types given, an address of one of them is
	 * boosted and any other one is marked as the wrong type.
	 */
	void computeTypeScore(int[] requestedTypes) {
		typeScore = 0;
		typeMultiplier = 1.0f;
		if (kind == Kind.Phone) {
			switch (type) {
			case Phone.TYPE_MOBILE:
				typeScore = ContactConstants.MOBILE_PHONE_BIAS;
				break;
			case Phone.TYPE_WORK:
				typeScore = ContactConstants.WORK_PHONE_BIAS;
				break;
			case Phone.TYPE_HOME:
				typeScore = ContactConstants.HOME_PHONE_BIAS;
				break;
			default:
				typeScore = ContactConstants.PHONE_BIAS;
			}
		}
		if (requestedTypes != null && requestedTypes.length > 0) {
			boolean requested = false;
			for (int t : requestedTypes) {
				if (t == type) {
					requested = true;
				}
			}
			if (requested) {
				typeScore += ContactConstants.REQUESTED_TYPE_BOOST;
			} else {
				typeMultiplier = ContactConstants.WRONG_TYPE_MULT;
			}
		}
	}

	void computeMRUScore(MRU mru, ContactType action, int contactID) {
		mruScore = mru.getNormalizedCount(action, contactID, address);
	}

	float getMRUScore() {
		return mruScore;
	}
}
