package com.belviren.client.home;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.scroller.ScrollableContainer;
import com.belviren.client.scroller.ScrollableItem;
import com.belviren.client.settings.Settings;
import com.belviren.client.ui.RelativeLayout;
import com.belviren.client.ui.UIUtils;
import com.belviren.client.userlogging.UserLoggingEngine;

/**
 * represents the 'detailed' view of an action item
 */
public class ActionItemInfoView extends RelativeLayout implements ScrollableItem {
    /**
     * callback for when a user tries to view the details of an action item
     */
    public static interface ActionItemInfoClickListener {
        /**
         * called when the details of an action item are requested
         * @param item the item being viewed
         */
        boolean onActionDetailsClicked(ActionItem item);
    }

    /**
     * inflates the appropriate view, given the item
     * @param context the applications context
     * @param item the item that is being viewed
     * @param listener the click listener
     * @return the newly inflated view
     */
    public static ActionItemInfoView createForActionItem(Context context, ActionItem item,
            ActionItemInfoClickListener listener) {
        // Called before inflation and before init reads localized strings, so both use the current
        // locale.
        Settings.updateCurrentLocale(context.getResources());

        // Throws ClassCastException if the layout root is not an instance of item.getViewType().
        ActionItemInfoView view = item.getViewType().cast(
                View.inflate(context, item.getInfoLayoutResource(), null));
        // init must run after inflation, because it looks up child views.
        view.init(item);
        return view;
    }

    private ScrollableContainer container;

    private ActionItem          item;


    /**
     * Constructor
     * @param context the apps context
     * @param attrs defined in xml
     */
    public ActionItemInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs once all children exist, so every view in the group is reached.
        UIUtils.setHTMLForViewsInGroup(this);
    }

    /** common inits */
    public void init(ActionItem item) {
        this.item = item;
        // Logs the item each time a view is initialized for it.
        UserLoggingEngine.getInstance().helpPageViewed(item.name());
        
        // The item's layout must contain R.id.text_examples, or the next line throws
        // NullPointerException.
        TextView tv = (TextView) findViewById(R.id.text_examples);
        
        // The <br/> separators from getInfoViewString become line breaks here.
        tv.setText(Html.fromHtml(item.getInfoViewString(getResources())));
    }

    public void onItemShown() {
      // do nothing
    }

    /** Returns the action item which this info view is displaying data for */
    public ActionItem getItem() {
        return this.item;
    }

    @Override
    public void setScrollableContainer(ScrollableContainer container) {
        this.container = container;
    }

    @Override
    public ScrollableContainer getScrollableContainer() {
        return this.container;
    }

    @Override
    public void onShown() {/* do nothing */}
    @Override
    public void onHidden() { /* do nothing */}
    @Override
    public void onRemoved() { /* do nothing */}
}
