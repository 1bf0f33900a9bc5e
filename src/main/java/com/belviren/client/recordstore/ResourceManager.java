package com.belviren.client.recordstore;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Used to save and retrieve various resources such as strings, time stamps (long values that can be compared with each other), integers,
 * booleans, and byte arrays.
 * 
 * Each resource has a String domain and name, its value, and a lifetime. The lifetime indicates whether to keep the saved resource in memory only
 * for the current session, to only keep it for one retrieval, or to record it in the record store as well as keep it in memory.
 */
public abstract class ResourceManager {

	// The record store name for saved resources.
	private static String rs_name = "belvirenVoicePadRS";

	// hashTable key is domain; value is vector of Resources
	private static final Hashtable resourceHash = new Hashtable();

	/**
	 * Set before loading starts, so a load that throws partway is never retried in this session.
	 */
	private static boolean loaded = false;

	/**
	 * Initializes the Resource Manager. This method only needs to be called once at the beginning of a session.
	 * 
	 * @param recordStoreName
	 *            - a custom name for the record store in which the resources will be saved.
	 */
	public static void init(String recordStoreName) {
		// Must come before loadSavedResources and any save, since every store access opens the
		// store by this name.
		rs_name = recordStoreName;
	}

	/**
	 * Should be called once when the application first runs again, in order for this application to load the persistent resources from the record
	 * store.
	 * 
	 * @return true if saved resources were found and loaded from the record store, or if loading was already done before
	 */
	public static boolean loadSavedResources() {
		// Stays true when loading already happened, whether or not anything was found then.
		boolean foundResources = true;
		if (!loaded) {
			loaded = true;

			// Load in the data.
			foundResources = false;
			RecordStore rs = null;
			try {
				// Creating the store on first run means an empty store just yields false rather
				// than an exception.
				rs = RecordStore.openRecordStore(rs_name, true);
				RecordEnumeration enumeration = rs.enumerateRecords(null, null, false);
				while (enumeration.hasNextElement()) {
					int recordId = enumeration.nextRecordId();
					byte[] data = rs.getRecord(recordId);
					Resource res = new Resource(data);
					res.setRecordId(recordId);
					// isInitial keeps records read from the store from being written again. The
					// record id is kept so a later save under the same name can delete this
					// record.
					saveResource(res, true);
					foundResources = true;
				}
			} catch (Exception e) {
				// Any exception ends the loop. Resources loaded before it stay in memory.
				e.printStackTrace();
			} finally {
				try {
					if (rs != null) {
						rs.closeRecordStore();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return foundResources;
	}

	/**
	 * Returns the new record id, or -1 if the store could not be opened or written.
	 */
	private static int addRecord(Resource resource) {
		RecordStore rs = null;
		int returnVal = -1;
		try {
			rs = RecordStore.openRecordStore(rs_name, true);
			byte[] data = resource.convertToData();
			if (data != null) {
				returnVal = rs.addRecord(data, 0, data.length);
			}
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (RecordStoreNotOpenException ex) {
				ex.printStackTrace();
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
			}
		}
		return returnVal;
	}

	private static void deleteRecordId(int recordId) {
		RecordStore rs = null;
		try {
			// Opened without creating it. If the store does not exist, the exception is printed
			// and nothing is deleted.
			rs = RecordStore.openRecordStore(rs_name, false);
			rs.deleteRecord(recordId);
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (RecordStoreNotOpenException ex) {
				ex.printStackTrace();
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Saves a resource so that it can be retrieved later during the session or the next session. All resources that are saved are also kept in
	 * memory.
	 * 
	 * @param res
	 *            - a Resource that wraps a resource value
	 */
	public static void saveResource(Resource res) {
		saveResource(res, false);
	}

	/*
	 * Saves resources in memory; persistent ones are also written to the record store unless they are being loaded from it.
	 */
	public static void saveResource(Resource res, boolean isInitial) {
		boolean addVectorToHash = false;
		boolean addResourceToVector = true;
		if (res != null) {
			synchronized (resourceHash) {
				Vector resVector;
				// A new domain's vector is put into the table only after the resource is added,
				// all under the table lock.
				if (resourceHash.containsKey(res.getDomain())) {
					resVector = (Vector)resourceHash.get(res.getDomain());
				} else {
					addVectorToHash = true;
					resVector = new Vector(1);
				}
				// If there already is an entry in the Vector with the same name, then delete that record.
				synchronized (resVector) {
					Resource resTmp = null;
					for (int i = 0; i < resVector.size(); i++) {
						resTmp = (Resource)resVector.elementAt(i);
						String resName = res.getName();
						String resTmpName = resTmp.getName();
						// Keeps at most one entry per name in a domain. The older entry's
						// persistent record is deleted before the new one is stored.
						if (resTmpName.equals(resName)) {
							if (resTmp.getLifetime() == Resource.LIFETIME_PERSISTENT) {
								// If the earlier write failed, the id is -1, and the delete fails
								// and is printed.
								deleteRecordId(resTmp.getRecordId());
							}
							resVector.removeElementAt(i);
							break;
						}
					}
					if (addResourceToVector) {
						resVector.addElement(res);
					}
				}
				if (addVectorToHash) {
					resourceHash.put(res.getDomain(), resVector);
				}

				// Only save to Record Store if has a persistent lifetime.
				if (!isInitial && addResourceToVector) {
					if (res.getLifetime() == Resource.LIFETIME_PERSISTENT) {
						int recordId = ResourceManager.addRecord(res);
						res.setRecordId(recordId);
					}
				}
			}
		}
	}

	/**
	 * Removes all the saved resources associated with the given domain: the resources' values will no longer be able to be retrieved through a call
	 * to getResource().
	 * 
	 * @param domain
	 *            - the domain name
	 */
	public static void clearDomain(String domain) {
		// Only the in-memory entries go away. Persistent records stay in the record store and come
		// back on the next load.
		if (domain != null) {
			synchronized (resourceHash) {
				if (resourceHash.containsKey(domain)) {
					resourceHash.remove(domain);
				}
			}
		}
	}

	/**
	 * Deletes all the saved resources from memory and from long-term memory in the Record Store: the values of these resources will no longer be
	 * able to be retrieved through a call to getResource().
	 */
	public static void clear() {
		synchronized (resourceHash) {
			resourceHash.clear();
		}
		try {
			// The next persistent save recreates the store, since addRecord opens with create set.
			// An exception, such as for a missing store, is only printed.
			RecordStore.deleteRecordStore(rs_name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Retrieves the resource value of a saved resource and removes it if its lifetime is a one-use one.
	 * 
	 * @param domainAndName
	 *            - the domain and name of the desired resource, separated by a colon
	 * @return the requested resource or null, if the resource is not found. If its lifetime is a one-use one, it will be removed from the
	 *         saved resources.
	 */
	public static Resource getResource(String domainAndName) {
		String dn[] = parseDomainAndName(domainAndName);
		return dn != null ? getResource(dn[0], dn[1]) : null;
	}

	/**
	 * Retrieves the resourceValue of some saved resource and removes it if its lifetime is a one-use one.
	 * 
	 * @param domain
	 *            - the domain name
	 * @param name
	 *            - the resource name
	 * @return the requested resource or null, if the resource is not found. If its lifetime is a one-use one, it will be removed from the
	 *         saved resources, so it can be retrieved only once.
	 */
	public static Resource getResource(String domain, String name) {
		Resource resource = null;

		if (domain != null && name != null) {
			synchronized (resourceHash) {
				if (resourceHash.containsKey(domain)) {
					Vector resVector = (Vector)resourceHash.get(domain);
					synchronized (resVector) {
						for (int i = 0; i < resVector.size(); i++) {
							Resource tempResource = (Resource)resVector.elementAt(i);
							String tempResourceName = tempResource.getName();
							if (tempResourceName.equals(name)) {
								resource = tempResource;
								// One-use resources are removed on their first lookup. Session and
								// persistent ones stay.
								if (resource.getLifetime() == Resource.LIFETIME_ONE_USE) {
									resVector.removeElementAt(i);
								}
								break;
							}
						}
					}
				}
			}
		}

		return resource;
	}


	public static Boolean getBoolean(String domainAndName) {	
		String dn[] = parseDomainAndName(domainAndName);
		return dn != null ? getBoolean(dn[0], dn[1]) : null;
	}

	/**
	 * @param domain
	 *            - the domain name
	 * @param name
	 *            - the resource name
	 * @return the resource's boolean value if found and is a boolean; otherwise null.
	 */
	public static Boolean getBoolean(String domain, String name) {
		Boolean result = null;
		// The lookup happens before the type check, so a one-use resource is consumed even when
		// its type does not match and null is returned.
		Resource resource = getResource(domain, name);
		if (resource != null) {
			if (resource.getType() == Resource.TYPE_BOOLEAN) {
				result = (Boolean)resource.getValue();
			}
		}
		return result;
	}

	public static String getString(String domainAndName) {
		String dn[] = parseDomainAndName(domainAndName);
		return dn != null ? getString(dn[0], dn[1]) : null;
	}

	/**
	 * @param domain
	 *            - the domain name
	 * @param name
	 *            - the resource name
	 * @return the resource's String value if found and is a string; otherwise null.
	 */
	public static String getString(String domain, String name) {
		String result = null;
		Resource resource = getResource(domain, name);
		if (resource != null) {
			if (resource.getType() == Resource.TYPE_STRING) {
				result = (String)resource.getValue();
			}
		}
		return result;
	}

	public static Integer getInteger(String domainAndName) {
		String dn[] = parseDomainAndName(domainAndName);
		return dn != null ? getInteger(dn[0], dn[1]) : null;
	}

	/**
	 * @param domain
	 *            - the domain name
	 * @param name
	 *            - the resource name
	 * @return the resource's Integer value if found and is an integer; otherwise null.
	 */
	public static Integer getInteger(String domain, String name) {
		Integer result = null;
		Resource resource = getResource(domain, name);
		if (resource != null) {
			if (resource.getType() == Resource.TYPE_INTEGER) {
				result = (Integer)resource.getValue();
			}
		}
		return result;
	}

	public static Long getLong(String domainAndName) {
		String dn[] = parseDomainAndName(domainAndName);
		return dn != null ? getLong(dn[0], dn[1]) : null;
	}

	/**
	 * @param domain
	 *            - the domain name
	 * @param name
	 *            - the resource name
	 * @return the resource's Long value if found and is a Long; otherwise null.
	 */
	public static Long getLong(String domain, String name) {
		Long result = null;
		Resource resource = getResource(domain, name);
		if (resource != null) {
			if (resource.getType() == Resource.TYPE_LONG) {
				result = (Long)resource.getValue();
			}
		}
		return result;
	}

	/*
	 * Parses the contents of a string and returns a String array of length 2, with the first element being the domain; the second, the resource name.
	 */
	public static String[] parseDomainAndName(String domainAndName) {
		String[] dn = new String[2];
		if (domainAndName == null) {
			dn = null;
		} else {
			if (domainAndName.startsWith(Resource.resourceEscapeChars)) {
				domainAndName = domainAndName.substring(Resource.resourceEscapeChars.length());
			}
			// Splits at the first colon, so the name may contain colons. For example,
			// "#Resource:app:key:1" gives domain "app" and name "key:1", and "app:" gives an empty
			// name.
			int colonIdx = domainAndName.indexOf(':');
			if ((colonIdx != -1) && (colonIdx < domainAndName.length())) {
				dn[0] = domainAndName.substring(0, colonIdx);
				dn[1] = domainAndName.substring(colonIdx + 1);
			} else {
				// Input without a colon yields null, and every caller then returns null.
				dn = null;
			}
		}
		return dn;
	}
}
