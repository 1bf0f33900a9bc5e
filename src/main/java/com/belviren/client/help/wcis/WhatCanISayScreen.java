/*
 * Top-level list of voice-command categories, each row leading to a detail page. onCreate fills
 * items with one map per row through addItem, binds a RowAdapter that reads those maps, and opens
 * the row's activity class on tap. The adapter and the click handler both index items by list
 * position, so row order is the order of the addItem calls. The keys and value types written in
 * addItem must match the casts in getView: image as Integer, line1 as String, line2 as Spanned,
 * screen as Class.
 */
package com.belviren.client.help.wcis;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.ui.VLActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class WhatCanISayScreen extends VLActivity {

    /*
     * Members
     */
    ArrayList<HashMap<String,Object>> items = new ArrayList<HashMap<String,Object>>();
    public static final String EXTRA_AUTO_OPEN_SECTION = "wycs.auto_open_section";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wcis_top);

        setTitle("What Can I Say?");
        
        /*
         * Build hardcoded list.
         */
        addItem("Text Message", "<font color=#96ccff>Text</font> Katie <font color=#96ccff>message</font> are you free tonight for dinner?",
        		R.drawable.icsms_wm, WCISSMSScreen.class);
        addItem("Email", "<font color=#96ccff>Email</font> Han <font color=#96ccff>subject</font> Tonight <font color=#96ccff>message</font> Running a bit late!", 
        		R.drawable.icemail_wm, WCISEmailScreen.class);
        addItem("Voice Dial", "<font color=#96ccff>Call</font> Charlie <font color=#96ccff>mobile</font>", 
        		R.drawable.icphone_wm, WCISVoiceDialScreen.class);
        addItem("Search", "<font color=#96ccff>Search</font> Bonobo apes", 
        		R.drawable.icsearch_wm, WCISSearchScreen.class);
        addItem("Open Apps", "<font color=#96ccff>Open</font> alarm clock", 
        		R.drawable.iclaunch_wm, WCISOpenApps.class);
        addItem("Maps", "<font color=#96ccff>Find</font> coffee shops in Cambridge", 
        		R.drawable.icmaps_wm, WCISMapsScreen.class);
        addItem("Twitter", "<font color=#96ccff>Twitter</font> really need a coffee right now", 
        		R.drawable.icsocial_wm, WCISSocialScreen.class);
        
        // By this point the seven addItem calls have set the row order, for example position 0 is
        // Text Message and position 6 is Twitter.
        ListView lv = (ListView)findViewById(R.id.wycs_top_list);
        RowAdapter adapter = new RowAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	/*
        	 * (non-Javadoc)
        	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
        	 */
        	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
        		// position indexes items directly because the adapter shows one row per map in
        		// list order. A row whose screen entry is null does nothing when tapped.
        		Class clazz = (Class) (items.get(position).get("screen"));
        		if (clazz != null) {
        			Intent intent = new Intent(WhatCanISayScreen.this,clazz);
        			startActivity(intent);
        		}
        	}
        	
        });
    } // end onCreate.
    
    /**
     * The screen class is stored unchanged and later handed to an explicit Intent, so it must be
     * an Activity subclass registered with the app.
     */
    void addItem(String line1, String line2, int image, Class screen) {
    	HashMap<String,Object> item = new HashMap<String,Object>();
    	item.put("image",new Integer(image));
    	item.put("line1",line1);
    	// Converted to Spanned once here, so getView does not parse the markup again each time a
    	// row is bound.
    	item.put("line2",Html.fromHtml(line2));
    	item.put("screen",screen);
    	items.add(item);
    } // end addItem.
    
    /**
     * Reads the shared items list directly, so it reflects whatever addItem has added when the
     * list asks for rows.
     */
    class RowAdapter extends BaseAdapter {
		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		public int getCount() {
			return items.size();
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		public Object getItem(int position) {
			return items.get(position);
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// A recycled row is reused as is, which is safe only because every call below resets
			// all three views.
			if (convertView == null) {
				row = View.inflate(WhatCanISayScreen.this, R.layout.wcis_top_row, null);
			}
			HashMap<String,Object> item = items.get(position);
			TextView text1 = (TextView) row.findViewById(R.id.text1);
			TextView text2 = (TextView) row.findViewById(R.id.text2);
			ImageView image = (ImageView) row.findViewById(R.id.image);

			// Unboxes the Integer that addItem stored, and a NullPointerException follows if the
			// image key is missing.
			image.setImageResource((Integer)item.get("image"));
			text1.setText((String)item.get("line1"));
			text2.setText((Spanned)item.get("line2"));
			return row;
		}
    } // end RowAdapter.
} // end WhatCanISayScreen.
