/*
 * Holds one typed value (string, boolean, int, long or byte array) under a domain and a name, with
 * a lifetime byte and the id of the record it is stored in. Each typed constructor records the
 * type tag and boxes the value. convertToData writes type, domain, name and value to a byte array,
 * and the byte[] constructor reads them back in the same order. The lifetime is not part of those
 * bytes.
 */
package com.belviren.client.recordstore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Represents a single saved resource, including its domain and name.
 * 
 */
public class Resource {

	/**
	 * parseDomainAndName strips this prefix, when present, before splitting at the first colon.
	 */
	public static final String resourceEscapeChars = "#Resource:";

	// Lifetimes
	public static final byte LIFETIME_INITIAL = 0;
	public static final byte LIFETIME_PERSISTENT = 1;
	public static final byte LIFETIME_SESSION = 2;
	public static final byte LIFETIME_ONE_USE = 3;

	// Types
	public static final byte TYPE_STRING = 10;
	public static final byte TYPE_BOOLEAN = 11;
	public static final byte TYPE_INTEGER = 12;
	public static final byte TYPE_BYTE_ARRAY = 13;
	public static final byte TYPE_LONG = 14;

	public static byte[] buf = new byte[2000];

	private byte resourceLifetime = LIFETIME_ONE_USE;
	/**
	 * Stays -1 until setRecordId is called with the id of the stored record.
	 */
	private int recordID = -1;
	private String resourceDomain = null;
	private String resourceName = null;
	private Object resourceValue = null;
	private byte resourceType;

	public Resource(String domain, String name, int value, byte lifetime) {
		set(domain, name, lifetime, TYPE_INTEGER);
		// Boxed so that getValue returns an object that matches the type tag, and the cast in
		// convertToData succeeds.
		resourceValue = new Integer(value);
	}

	public Resource(String domain, String name, long value, byte lifetime) {
		set(domain, name, lifetime, TYPE_LONG);
		resourceValue = new Long(value);
	}

	public Resource(String domain, String name, String value, byte lifetime) {
		set(domain, name, lifetime, TYPE_STRING);
		resourceValue = value;
	}

	public Resource(String domain, String name, boolean value, byte lifetime) {
		set(domain, name, lifetime, TYPE_BOOLEAN);
		resourceValue = new Boolean(value);
	}

	public Resource(String domain, String name, byte[] value, byte lifetime) {
		set(domain, name, lifetime, TYPE_BYTE_ARRAY);
		// The caller's array is kept by reference, so later changes to it appear in getValue and
		// in convertToData.
		resourceValue = value;
	}

	// Creates a resource from the bytes read from the record store. The lifetime will be a persistent one.
	public Resource(byte[] data) {

		ByteArrayInputStream buffer = new ByteArrayInputStream(data);
		DataInputStream input = new DataInputStream(buffer);
		try {
			// No lifetime is stored in the bytes, so every resource read back is marked
			// persistent.
			resourceLifetime = LIFETIME_PERSISTENT;
			// The fields are read in the order convertToData writes them: type byte, domain, name,
			// then the value.
			resourceType = input.readByte();
			resourceDomain = input.readUTF();
			resourceName = input.readUTF();

			// An unknown type tag leaves the value null.
			switch (resourceType) {
			case TYPE_STRING:
				resourceValue = input.readUTF();
				break;
			case TYPE_BOOLEAN:
				resourceValue = new Boolean(input.readBoolean());
				break;
			case TYPE_LONG:
				resourceValue = new Long(input.readLong());
				break;
			case TYPE_INTEGER:
				resourceValue = new Integer(input.readInt());
				break;
			case TYPE_BYTE_ARRAY:
				// Byte arrays carry an int length first, e.g. {1,2,3} is stored as 00 00 00 03 01
				// 02 03.
				int len = input.readInt();
				byte[] b = new byte[len];
				input.readFully(b);
				resourceValue = b;
				break;
			}
		} catch (IOException ex) {
			// The object is still built: fields read before the failure keep their values and the
			// rest stay at their defaults.
			ex.printStackTrace();
		} finally {
			try {
				input.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Used by every typed constructor; the value itself is assigned after this call.
	 */
	private void set(String domain, String name, byte lifetime, byte type) {
		resourceDomain = domain;
		resourceName = name;
		resourceLifetime = lifetime;
		resourceType = type;
	}

	public byte getType() {
		return resourceType;
	}

	public String getDomain() {
		return resourceDomain;
	}

	public String getName() {
		return resourceName;
	}

	public Object getValue() {
		return resourceValue;
	}

	public int getLifetime() {
		return resourceLifetime;
	}

	public void setRecordId(int recordID) {
		this.recordID = recordID;
	}

	public int getRecordId() {
		return recordID;
	}

	// Serializes this resource into the bytes stored as a record.
	public byte[] convertToData() {

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(buffer);
		try {
			output.writeByte(resourceType);
			// writeUTF allows at most 65535 encoded bytes. On an IOException it is printed and
			// null is returned, so no partial record is stored.
			output.writeUTF(resourceDomain);
			output.writeUTF(resourceName);

			// Each cast relies on the value's class matching the type tag set by the constructor.
			switch (resourceType) {
			case TYPE_STRING:
				output.writeUTF((String)resourceValue);
				break;
			case TYPE_BOOLEAN:
				output.writeBoolean(((Boolean)resourceValue).booleanValue());
				break;
			case TYPE_LONG:
				output.writeLong(((Long)resourceValue).longValue());
				break;
			case TYPE_INTEGER:
				output.writeInt(((Integer)resourceValue).intValue());
				break;
			case TYPE_BYTE_ARRAY:
				byte[] b = (byte[])resourceValue;
				output.writeInt(b.length);
				output.write(b, 0, b.length);
				break;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		} finally {
			try {
				output.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		// Example: a boolean true with domain "a" and name "b" gives 8 bytes: 1 type byte, 3 bytes
		// each for the two strings (a 2-byte length plus 1 character), and 1 value byte.
		return buffer.toByteArray();
	}
}
