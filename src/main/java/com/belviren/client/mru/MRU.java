package com.belviren.client.mru;

import com.belviren.client.contacts.ContactType;

import java.util.Hashtable;

/**
 * Most recently used counts: how often each address of each contact was used for an action, one
 * table per action (ContactType name). The counts live in the store class set with
 * setMRUStoreImpl, and in memory only when none is set. Each table keeps at most MRU_MAX_SIZE
 * entries, and its counts fade by RESCALE_FACTOR every few uses, so recent use weighs more.
 */
public class MRU
{
	private static final String[] COLUMNS = { "contactID", "address", "count" };
	private static final int MRU_MAX_SIZE = 50;
	private static final int COUNT_INCREMENT_FOR_RESCALE = 5;
	private static final float RESCALE_FACTOR = 0.98f;

	private static Class<?> s_storeClass;
	private static MRU s_instance;

	private final MRUStore store;
	private final Hashtable<String, MRUTable> tables = new Hashtable<String, MRUTable>();

	public static synchronized MRU getMRU() {
		if (s_instance == null) {
			s_instance = new MRU();
		}
		return s_instance;
	}

	/**
	 * The MRUStore class the MRU loads from and writes to; the next getMRU uses it.
	 */
	public static synchronized void setMRUStoreImpl(Class<?> storeClass) {
		s_storeClass = storeClass;
		s_instance = null;
	}

	private MRU() {
		ContactType[] types = ContactType.values();
		String[] names = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			names[i] = types[i].toString();
		}

		MRUStore s = null;
		MRUTable[] loaded = null;
		if (s_storeClass != null) {
			try {
				s = (MRUStore) s_storeClass.newInstance();
				s.init(names, COLUMNS, MRU_MAX_SIZE);
				loaded = s.loadMRUTables();
			} catch (Exception e) {
				s = null;
			}
		}
		store = s;

		// the store gives the tables back in the order of the names
		for (int i = 0; i < names.length; i++) {
			MRUTable t = (loaded != null && i < loaded.length) ? loaded[i] : null;
			tables.put(names[i], t != null ? t : new MRUTable(names[i], MRU_MAX_SIZE));
		}
	}

	/**
	 * How much the address was used for the action, from 0 (never) to 1 (the most used entry).
	 */
	public synchronized float getNormalizedCount(ContactType action, int contactID, String address) {
		MRUTable table = tables.get(action.toString());
		return table == null ? 0 : table.getNormalizedCount(contactID, address);
	}

	/**
	 * Records one use of the address for the action ("call", "message", ...).
	 */
	public synchronized void incrementCount(String action, int contactID, String address) {
		MRUTable table = tables.get(action);
		if (table == null) {
			return;
		}
		float count = table.incrementCount(contactID, address);
		if (store != null) {
			store.setEntryCount(action, contactID, address, count);
		}

		if (table.getCountSinceLastUdate() > COUNT_INCREMENT_FOR_RESCALE) {
			if (store == null || store.rescaleAllCounts(action, RESCALE_FACTOR)) {
				table.scaleValues(RESCALE_FACTOR);
			}
		}

		while (table.getNumItems() > MRU_MAX_SIZE) {
			Integer removed = table.removeLowestScoringContact();
			if (removed == null) {
				break;
			}
			if (store != null) {
				store.removeEntry(action, removed);
			}
		}
	}
}
