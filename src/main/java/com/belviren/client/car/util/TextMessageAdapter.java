/*
 * Loads text messages on a background thread and lets subclasses draw one row per message. The
 * messages field moves from null (not loaded) to a vector. populateAsync runs fetchMessages off
 * the main thread and passes the result to setMessages on the main thread. getCount and getView
 * map both null and empty to one placeholder row, so getRowView is reached only when messages
 * exist.
 */
package com.belviren.client.car.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belviren.client.R;
import com.belviren.client.superdialer.items.SDItemTextWithAccessoryView;
import com.belviren.client.util.ActivityUtil;
import com.belviren.client.util.SMSUtil;

import java.util.Vector;

public abstract class TextMessageAdapter extends BaseAdapter {

    /**
     * Null shows the loading row, and an empty vector shows noMatchFoundMessage. Subclasses may
     * read it directly.
     */
    protected Vector<SMSUtil.TextMessage> messages = null;
    private String noMatchFoundMessage; 
    private final Context context;
    
    public TextMessageAdapter( final Context context, final String noMatchFoundMessage ) {
        this.noMatchFoundMessage = noMatchFoundMessage;
        this.context = context;
    }

    public void setMessages(Vector<SMSUtil.TextMessage> messages) {
        this.messages = messages;
        this.notifyDataSetChanged();   
    }

    @Override
    public int getCount() {
        // Keeps one row for the placeholder. For example, null gives 1, empty gives 1, and five
        // messages give 5.
        return (messages == null || messages.size() == 0) ?  1 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the message; use getMessage for the data.
        return position;
    }

    public SMSUtil.TextMessage getMessage( int position ) {
        // Needs messages loaded and non-empty. The lone placeholder row has no message at position
        // 0.
        return messages.get( position );
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The fetch runs on a new thread. setMessages is posted to the main thread because it calls
     * notifyDataSetChanged. If fetchMessages throws, messages keeps its previous value, or becomes
     * empty if nothing was loaded yet.
     */
    public void populateAsync() {
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    final Vector<SMSUtil.TextMessage> messages = fetchMessages();
                    ActivityUtil.scheduleOnMainThread(new Runnable() { @Override public void run() { setMessages(messages); } });
                } catch (Exception e) {
                    ActivityUtil.scheduleOnMainThread(new Runnable() { @Override public void run() {
                        // Checked on the main thread against the current field. A first-load
                        // failure swaps the loading row for the no-match row.
                        if (TextMessageAdapter.this.messages == null) setMessages(new Vector<SMSUtil.TextMessage>());
                    } });
                }
            }
        }, "BelvirenMessageAdapter Fetch").start();
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // Null is tested before size, because size cannot be read on null. Placeholder views are
        // rebuilt on each call and convertView is not reused.
        return messages == null 
                                ? SDItemTextWithAccessoryView.createTextOnly( context, context.getResources().getString(R.string.car_util_loading)) 
                                : messages.size() == 0 
                                ? SDItemTextWithAccessoryView.createTextOnly( this.context, noMatchFoundMessage ) 
                                : getRowView(position, convertView, parent);
    }    

    /**
     * Called on a worker thread, so it must not touch views. Throwing any Exception sends
     * populateAsync down its failure branch.
     */
    protected abstract Vector<SMSUtil.TextMessage> fetchMessages();
    public abstract View getRowView( int position, View convertView, ViewGroup parent );        
}
