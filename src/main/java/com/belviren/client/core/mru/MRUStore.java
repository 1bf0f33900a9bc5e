package com.belviren.client.core.mru;

/**
 * Defines an interface to a store (volatile or persistent) which holds a snapshot of the contents
 * of an MRU list 
 */
public interface MRUStore
{
	/**
	 * Needs to prepare the specified user info tables for use
	 * 
	 * @param tableNames	the names of the tables to be initialized
	 * @param fields	the names of the columns (fields) the tables will hold
	 * @param maxEntries the maximum number of entries a table will hold
	 */
	void init(String[] tableNames, String[] fields, int maxEntries);
	
	/**
	 * Needs to load the MRUTables from the store
	 * 
	 * @return initialized MRUTables
	 */
	MRUTable[] loadMRUTables();
	
	/**
	 * 
	 * @param tableName the name of the table which holds the entry to be updated
	 * @param id	the ID of the entry
	 * @param fieldName	the name of the field to be updated
	 * @param value the new value of the field
	 */
	void setEntryCount(String tableName, int id, String fieldName, float value);
	
	/**
	 * 
	 * @param tableName the name of the table which holds the entry to be removed
	 * @param id the ID of the entry
	 */
	void removeEntry(String tableName, int id);

	/**
	 * 
	 * @param tableName the table whose entries need rescaling
	 * @param h the scaling factor
	 */
	boolean rescaleAllCounts(String tableName, float h);
}
