package com.belviren.client.contacts;

import android.content.ContentResolver;

import com.belviren.client.mru.MRU;
import com.belviren.client.util.StringUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * A contact found by a name search: its name, id and lookup key, its phone, email and Facebook
 * addresses, the other names it is known by, and its score against the search. Contacts are handed
 * to the dial screens in intents, so the whole match is Serializable.
 */
public class ContactMatch implements Serializable {
	private static final long serialVersionUID = 1L;

	public final String primaryDisplayName;
	public final long primaryContactID;
	public final String lookupKey;
	public final boolean starred;

	/**
	 * Set once any address is added.
	 */
	public boolean containsData;

	private Vector<ContactData> phoneData;
	private Vector<ContactData> emailData;
	private Vector<ContactData> socialData;
	private final Vector<ContactData> allData = new Vector<ContactData>();
	private final Vector<String> extraNames = new Vector<String>();

	private float score;
	private float bestMRUScore;

	public ContactMatch(String name, long contactId, String lookupKey, boolean starred) {
		this.primaryDisplayName = name;
		this.primaryContactID = contactId;
		this.lookupKey = lookupKey;
		this.starred = starred;
	}

	/**
	 * Null while the contact has no phone number.
	 */
	public Vector<ContactData> getPhoneData() {
		return phoneData;
	}

	/**
	 * Every address of the contact, best first once sortDetails has run; never null.
	 */
	public Vector<ContactData> getAllData() {
		return allData;
	}

	public int getNumDetails() {
		return allData.size();
	}

	public boolean hasData() {
		return !allData.isEmpty();
	}

	public void addPhone(ContactData data) {
		phoneData = add(phoneData, data);
	}

	public void addEmail(ContactData data) {
		emailData = add(emailData, data);
	}

	public void addSocial(ContactData data) {
		socialData = add(socialData, data);
	}

	/**
	 * An address the list already holds is ignored: the same text in any case, or the same phone
	 * number written another way. A contact's name rows each name its raw contact, so the fetch
	 * may offer an address more than once.
	 */
	private Vector<ContactData> add(Vector<ContactData> list, ContactData data) {
		if (list == null) {
			list = new Vector<ContactData>();
		}
		for (ContactData d : list) {
			if (d.address == null ? data.address == null : d.address.equalsIgnoreCase(data.address)
					|| (data.isPhoneNumber() && StringUtils.arePhoneNumbersTheSame(d.address, data.address))) {
				return list;
			}
		}
		list.add(data);
		allData.add(data);
		containsData = true;
		return list;
	}

	/**
	 * Names other than the display name that the contact is known by (other name rows, nicknames,
	 * company); blanks and repeats are dropped.
	 */
	public void addExtraName(String name) {
		if (name == null || name.trim().length() == 0 || name.equalsIgnoreCase(primaryDisplayName)) {
			return;
		}
		for (String n : extraNames) {
			if (n.equalsIgnoreCase(name)) {
				return;
			}
		}
		extraNames.add(name);
	}

	public Vector<String> getExtraNames() {
		return extraNames;
	}

	public boolean hasExtraNames() {
		return !extraNames.isEmpty();
	}

	/**
	 * Reads every phone number, email address and Facebook id of the contact from the provider.
	 */
	public void loadAllData(ContentResolver resolver) {
		for (ContactData d : ContactDBUtil.getPhoneData(resolver, this)) {
			addPhone(d);
		}
		for (ContactData d : ContactDBUtil.getEmailData(resolver, this)) {
			addEmail(d);
		}
		for (ContactData d : ContactDBUtil.getSocialData(resolver, this)) {
			addSocial(d);
		}
	}

	/**
	 * Sets the name score and scores each address by its type against the requested types (null
	 * for none).
	 */
	public void computeScores(int nameScore, int[] requestedTypes) {
		score = nameScore;
		for (ContactData d : allData) {
			d.computeTypeScore(requestedTypes);
		}
	}

	/**
	 * Adds to each address how often it was used for the action; the contact keeps the highest of
	 * these as its MRU score.
	 */
	public void computeMRUScoresForData(MRU mru, ContactType action) {
		bestMRUScore = 0;
		for (ContactData d : allData) {
			d.computeMRUScore(mru, action, (int) primaryContactID);
			bestMRUScore = Math.max(bestMRUScore, d.getMRUScore());
		}
	}

	/**
	 * The name score, plus the MRU score when asked for; the MRU score is at most 1, so it only
	 * separates contacts whose names match equally well.
	 */
	public float getScore(boolean withMRUScore) {
		return withMRUScore ? score + bestMRUScore : score;
	}

	/**
	 * Orders the addresses best first; equal scores keep the provider's order.
	 */
	public void sortDetails() {
		Comparator<ContactData> best = new Comparator<ContactData>() {
			public int compare(ContactData a, ContactData b) {
				return Float.compare(b.getScore(), a.getScore());
			}
		};
		Collections.sort(allData, best);
		if (phoneData != null) Collections.sort(phoneData, best);
		if (emailData != null) Collections.sort(emailData, best);
		if (socialData != null) Collections.sort(socialData, best);
	}
}
