/*
 * Section header row for a sectioned list, with a heading, an optional subheading and an accessory
 * image that doubles as a collapse indicator. setCollpased, isCollapsable and isCollapsed all work
 * through accessoryType. Collapsing sets the right-arrow type and expanding sets the down-arrow
 * type, and only those two types count as collapsible. create inflates first because
 * setAccessoryType and setHeaders touch the child views found in onFinishInflate.
 */
package com.belviren.client.superdialer.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.ui.SectionedListAdaptor;

public class ItemReviewHeaderView extends RelativeLayout implements SectionedListAdaptor.SectionedListHeader {
    
    public static final int ACCESSORY_NONE              = 100;
    public static final int ACCESSORY_DROP_DOWN_COLLAPSED = 101;
    public static final int ACCESSORY_DROP_DOWN_EXPANDED = 102;
    
    protected ImageView accessoryView;
    protected TextView headerView;
    protected TextView subheaderView;
    
    /**
     * -1 matches none of the accessory constants, so a header whose setAccessoryType was never
     * called reports not collapsible and not collapsed.
     */
    protected int accessoryType = -1;
    
    public ItemReviewHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);        
    }
    
    public static ItemReviewHeaderView create(Context context, String headerText, String subHeaderText, int accessoryType) {
        ItemReviewHeaderView view = (ItemReviewHeaderView)View.inflate(context, R.layout.ls_item_review_header, null);
        view.setAccessoryType(accessoryType);
        view.setHeaders(headerText, subHeaderText);
        return view;
    }
    
    /**
     * Fixed value of 40, independent of the inflated layout; no unit is stated here.
     */
    public static int height() {
    	return 40;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        accessoryView = (ImageView) findViewById(R.id.item_accessory);
        headerView = (TextView) findViewById(R.id.item_heading);
        subheaderView = (TextView) findViewById(R.id.item_subheading);
    }
    
    public void setAcessoryVisibility(boolean visible) {
        if (visible) {
            accessoryView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the accessory's space, so the header text does not shift when the
            // accessory is hidden.
            accessoryView.setVisibility(View.INVISIBLE);
        }
    }
    
    public boolean isAccessoryVisible() {
        // isShown is also false when any ancestor is not visible, so the result can differ from
        // the flag last passed to setAcessoryVisibility.
        return accessoryView.isShown();
    }
    
    public void setHeaders(CharSequence headerLabel, CharSequence subHeaderLabel) {
        setHeader(headerLabel);
        setSubHeader(subHeaderLabel);
    }
    
    public void setHeader(CharSequence text) {
        headerView.setText(text);
    }
    
    public String getHeader() {
        return headerView.getText().toString();
    }

    
    public void setSubHeader(CharSequence text) {
    	// null is stored as "", which getSubHeader turns back into null, so a null subheading
    	// reads back as null.
    	if (text == null)
    		text = "";
        subheaderView.setText(text);
    }
    
    public String getSubHeader() {
        String s = subheaderView.getText().toString();
        // An empty subheading reads as null, not "".
        return s.length() == 0 ? null : s;
    }
    
    public void setAccessoryType(int type) {
        accessoryType = type;
        
        // Values outside the three constants are still recorded in accessoryType but leave the
        // image and visibility untouched, and such headers report not collapsible.
        switch (type) {
            case ACCESSORY_NONE: {
                accessoryView.setVisibility(View.INVISIBLE);
                break;
            }
            case ACCESSORY_DROP_DOWN_COLLAPSED: {
                accessoryView.setVisibility(View.VISIBLE);
                accessoryView.setImageResource(R.drawable.ic_accessory_arrow_right);
                break;
            }
            case ACCESSORY_DROP_DOWN_EXPANDED: {
                accessoryView.setVisibility(View.VISIBLE);
                accessoryView.setImageResource(R.drawable.ic_accessory_arrow_down);
                break;
            }
        }
    }
    
    public void setAccessoryResource(int drawableId) {
        // Shows a custom image without changing accessoryType, so collapse state is unaffected.
        accessoryView.setVisibility(View.VISIBLE);
        accessoryView.setImageResource(drawableId);
    }
    
    @Override
    public void setCollpased(boolean collapsed) {
        if (collapsed) {
            setAccessoryType(ACCESSORY_DROP_DOWN_COLLAPSED);
        } else {
            setAccessoryType(ACCESSORY_DROP_DOWN_EXPANDED);
        }
    }
    
    @Override
    public boolean isCollapsable() {
        return accessoryType == ACCESSORY_DROP_DOWN_EXPANDED || accessoryType == ACCESSORY_DROP_DOWN_COLLAPSED;
    }
    
    @Override
    public boolean isCollapsed() {
        return accessoryType == ACCESSORY_DROP_DOWN_COLLAPSED;
    }
    
}
