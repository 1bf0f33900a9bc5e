/*
 * Loads contact matches on a background thread and lets subclasses draw one row per match. The
 * contacts field moves from null (not loaded) to a vector. populateAsync calls fetchContacts off
 * the main thread and hands the result to setContacts on the main thread. getCount and getView
 * both turn null and empty into a single placeholder row, so getRowView runs only when at least
 * one contact is loaded.
 */
package com.belviren.client.car.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belviren.client.R;
import com.belviren.client.contacts.ContactMatch;
import com.belviren.client.superdialer.items.SDItemTextWithAccessoryView;
import com.belviren.client.util.ActivityUtil;

import java.util.Vector;

public abstract class BelvirenContactAdapter extends BaseAdapter {

    /**
     * Null means no fetch has finished yet and shows the loading row. An empty vector means the
     * fetch finished with no results and shows noMatchFoundMessage.
     */
    protected Vector<ContactMatch> contacts = null;
    private String noMatchFoundMessage;
    private final Context context;
    
    public BelvirenContactAdapter( final Context context, final String noMatchFoundMessage ) {
        this.noMatchFoundMessage = noMatchFoundMessage;
        this.context = context;
    }

    public void setContacts(Vector<ContactMatch> contacts) {
        this.contacts = contacts;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The placeholder always needs one row. For example, null gives 1, size 0 gives 1, and
        // size 3 gives 3.
        return (contacts == null || contacts.size() == 0) ?  1 : contacts.size();
    }

    @Override public Object getItem(int position) {
        // Returns the boxed position, not a contact; getContact gives the actual data.
        return position;
    }

    public ContactMatch getContact(int position) {
        // Needs contacts loaded and non-empty. The placeholder at position 0 has no contact behind
        // it, so calling this for it fails.
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The fetch runs on a new thread. setContacts is posted to the main thread because it calls
     * notifyDataSetChanged. If fetchContacts throws, contacts keeps its previous value, or becomes
     * empty if nothing was loaded yet.
     */
    public void populateAsync() {
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    final Vector<ContactMatch> contacts = fetchContacts();
                    ActivityUtil.scheduleOnMainThread(new Runnable() { @Override public void run() { setContacts(contacts); } });
                } catch (Exception e) {
                    ActivityUtil.scheduleOnMainThread(new Runnable() { @Override public void run() {
                        // This check runs on the main thread, so it sees the latest value. An
                        // empty vector moves the list from the loading row to the no-match row.
                        if (BelvirenContactAdapter.this.contacts == null) setContacts(new Vector<ContactMatch>());
                    } });
                }
            }
        }, "BelvirenContactAdapter Fetch").start();
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // The null test must come before the size test. Placeholder rows are built fresh each time
        // and ignore convertView.
        return contacts == null 
          ? SDItemTextWithAccessoryView.createTextOnly(context, context.getResources().getString(R.string.car_util_loading)) 
                                : contacts.size() == 0                                 
                                ? SDItemTextWithAccessoryView.createTextOnly( this.context, noMatchFoundMessage )                                  
                                : getRowView(position, convertView, parent);
    }    

    /**
     * Runs on a worker thread, so it must not touch views. Any Exception it throws takes the
     * failure path in populateAsync.
     */
    protected abstract Vector<ContactMatch> fetchContacts();
    public abstract View getRowView( int position, View convertView, ViewGroup parent );        
}
