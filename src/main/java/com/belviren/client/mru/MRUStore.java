/*
 * Declares a store whose init takes table names, column names and a capacity, and which loads
 * tables and sets, removes and rescales entry counts.
 */
package com.belviren.client.mru;

public interface MRUStore
{
    public void init(String[] tableNames, String[] columnNames, int capacity);
    public MRUTable[] loadMRUTables();
    public void setEntryCount(String table, int id, String description, float count);
    public void removeEntry(String table, int id);
    public boolean rescaleAllCounts(String table, float scaleFactor);
}
