/*
 * List adapter over the application's shared HintList. When the first-display setting is true, an
 * intro row is shown ahead of the hints. Positions below extraHints use the intro layout, and
 * every later position maps to hint number position minus extraHints.
 */
package com.belviren.client.home;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.core.common.ApplicationAdaptor;
import com.belviren.client.settings.Settings;

public class HintAdapter extends BaseAdapter {
    private Context mContext;

    private HintList hints;
    
    private int extraHints = 0; //for first timer hint
    
    public HintAdapter(Context c) {
        mContext = c;
        hints = ((BelvirenApplication)ApplicationAdaptor.getInstance().getApplication()).getHintList();
        
        // The setting is read once, defaulting to true, so a later change only affects adapters
        // created afterwards.
        if (Settings.getBoolean("home_screen_first_display", true)) {
        	extraHints++;
        }
    }

    @Override
    public int getCount() {
        // For example, 60 hints plus the intro row gives 61 rows.
        return hints.size() + extraHints;
    }

    @Override
    public Object getItem(int position) {
        // The item is the boxed position, not the Hint itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View returnView = null;
    	
    	if (extraHints > 0 && (position < extraHints)) {
        	returnView = View.inflate(mContext, R.layout.home_hint_first_time, null );
        	TextView tv = (TextView)returnView.findViewById(R.id.hint_text);
        	// The intro layout's stored text is parsed again as HTML so its markup is rendered as
        	// styling.
        	tv.setText(Html.fromHtml(tv.getText().toString()));
        } else {
        	// While an intro row exists, recycled views are never reused. A recycled view could be
        	// the intro layout, which may lack image_type, so each hint row is inflated fresh.
        	returnView = extraHints>0?null:convertView;
        	if (returnView == null) {
        		returnView = View.inflate(mContext, R.layout.home_hint_item, null );
        	}
	        	
            TextView tv = (TextView)returnView.findViewById(R.id.hint_text);
            ImageView iv = (ImageView)returnView.findViewById(R.id.image_type);
            iv.setAlpha(64);            
            
            // skip the leading first-time rows when indexing the hint list
            Hint h = hints.elementAt(position - extraHints);
            tv.setText(h.title);
            iv.setImageResource(h.type_image);
            iv.setAlpha(64);            
            
        }
        
        return returnView;
    }

}
