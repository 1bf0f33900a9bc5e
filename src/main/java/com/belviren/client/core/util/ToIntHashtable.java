package com.belviren.client.core.util;

import java.util.Enumeration;

/**
 * Maps object keys to primitive int values, so values are never boxed. ToIntHashtableFactory
 * returns instances of this type. get, put and remove return a plain int, and this interface
 * reserves no int for a missing key. Use containsKey to tell an absent key apart from one that
 * maps to the returned number.
 */
public interface ToIntHashtable {

    /**
     * Clears this hashtable so that it contains no keys.
     */
    public void clear();

    /**
     * Tests if some key maps into the specified value in this hashtable.
     *
     * @param value a value to search for.
     * @return <code>true</code> if and only if some key maps to the <code>value</code> argument in this hashtable;
     *             <code>false</code> otherwise.
     * @see #containsKey(Object)
     */
    public boolean contains(int value);

    /**
     * Tests if the specified object is a key in this hashtable.
     *
     * @param key possible key.
     * @return <code>true</code> if and only if the specified object is a key in this hashtable; <code>false</code>
     *             otherwise.
     * @see #contains(int)
     */
    public boolean containsKey(Object key);

    /**
     * Returns the value to which the specified key is mapped in this hashtable.
     *
     * @param key a key in the hashtable.
     * @return the value to which the key is mapped in this hashtable.
     * @see #put(Object, int)
     */
    public int get(Object key);

    /**
     * Tests if this hashtable maps no keys to values.
     *
     * @return <code>true</code> if this hashtable maps no keys to values; <code>false</code> otherwise.
     */
    public boolean isEmpty();

    /**
     * Returns an enumeration of the non-primitive keys in this hashtable.
     *
     * @return an enumeration of the keys in this hashtable.
     * @see java.util.Enumeration
     */
    public Enumeration keys();

    /**
     * Maps the specified <code>key</code> to the specified <code>
     * value</code> in this hashtable.
     * <p/>
     * <p/>
     * The value can be retrieved by calling the <code>get</code> method with a key that is equal to the original key.
     *
     * @param key         the hashtable key.
     * @param primitivVal the value.
     * @return the previous value of the specified key in this hashtable.
     * @see #get(Object)
     */
    public int put(Object key, int primitivVal);

    /**
     * Removes the key (and its corresponding value) from this hashtable.
     *
     * @param key the key that needs to be removed.
     * @return the value to which the key had been mapped in this hashtable.
     */
    public int remove(Object key);

    /**
     * Returns the number of entries in this hashtable.
     *
     * @return the number of entries in this hashtable.
     */
    public int size();
}
