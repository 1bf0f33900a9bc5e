package com.belviren.client.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.belviren.client.ClientConfiguration;
import com.belviren.client.R;
import com.belviren.client.messaging.MessagingActivity;
import com.belviren.client.social.SocialUpdateActivity;
import com.belviren.client.superdialer.SuperDialActivity;

import java.util.Vector;

/**
 * Represents the actions offered by the client, with their resources and landing screens
 */
public enum ActionItem {
    /**
     * Each constant's ordinal is sent as an intent extra and read back through from(int), so
     * reordering or inserting constants changes which item an extra refers to.
     */
    MESSAGING(true, R.string.action_item_messaging, R.array.messaging_hint,
            R.array.wcis_msg_ex, R.drawable.icon_msg_small, R.drawable.icon_msg,
            R.layout.action_scroll_item_messaging,
            ClientConfiguration.MESSAGING,
            MessagingActivity.class,
            ActionItemInfoView.class),
    VOICE_DIAL(true, R.string.action_item_voicedial, R.array.voice_dial_hint,
            R.array.wcis_voice_dial_contact_ex, R.drawable.icon_dial_small, R.drawable.icon_dial,
            R.layout.action_scroll_item_voice_dial,
            ClientConfiguration.VOICE_DIAL,
            SuperDialActivity.class,
            VoiceDialInfoView.class),
    RESTAURANTS(false, R.string.action_item_restaurants, R.array.restaurant_hint,
            R.array.wcis_restaurants_ex, R.drawable.icon_biz_small, R.drawable.icon_biz,
            R.layout.action_scroll_item_restaurants,
            ClientConfiguration.RESTAURANTS,
            SuperDialActivity.class,
            ActionItemInfoView.class),
    BUSINESSES(false, R.string.action_item_businesses, R.array.localsearch_hint,
            R.array.wcis_businesses_ex, R.drawable.icon_ls_small, R.drawable.icon_msg,
            R.layout.action_scroll_item_businesses,
            ClientConfiguration.LOCAL_SEARCH,
            SuperDialActivity.class,
            ActionItemInfoView.class),
    /**
     * The short constructor leaves this item with no landing screen and the plain
     * ActionItemInfoView as its view type.
     */
    SEARCH(true, R.string.action_item_search, R.array.search_hint,
            R.array.wcis_search_ex, R.drawable.icon_search_small, R.drawable.icon_msg,
            R.layout.action_scroll_item_search, ClientConfiguration.WEB_SEARCH),
    SOCIAL(false, R.string.action_item_social, R.array.social_hint,
            R.array.wcis_social_facebook_ex, R.drawable.icon_social_small, R.drawable.icon_msg,
            R.layout.action_scroll_item_social,
            ClientConfiguration.SOCIAL,
            SocialUpdateActivity.class,
            SocialInfoView.class),
    /**
     * The example array is used both as the hint source and as the info view text.
     */
    ANSWERS(false, R.string.action_item_answers, R.array.wcis_answers_ex, R.array.wcis_answers_ex,
            R.drawable.icon_answers_small, R.drawable.icon_msg,
            R.layout.action_scroll_item_answers, ClientConfiguration.ANSWERS),
    OPEN_APP(false, R.string.action_item_openapp, R.array.wcis_openapps_ex,
            R.array.wcis_openapps_ex, R.drawable.icon_open_small, R.drawable.icon_msg,
            R.layout.action_scroll_item_open_app,
            ClientConfiguration.OPEN_APP),
    MAPS(false, R.string.action_item_maps, R.array.wcis_maps_ex, R.array.wcis_maps_ex,
            R.drawable.icon_maps_small, R.drawable.icon_msg, R.layout.action_scroll_item_maps,
            ClientConfiguration.MAPS),
    TAXIS(false, R.string.action_item_taxi, R.array.taxi_hint, R.array.wcis_taxis_ex,
            R.drawable.icon_ls_small, R.drawable.icon_msg,
            R.layout.action_scroll_item_taxis,
            ClientConfiguration.TAXIS,
            SuperDialActivity.class,
            ActionItemInfoView.class),
    HOTELS(false, R.string.action_item_hotels, R.array.hotel_hint, R.array.wcis_hotels_ex,
            R.drawable.icon_hotels_small, R.drawable.icon_msg,
            R.layout.action_scroll_item_hotels, ClientConfiguration.HOTELS),
    MOVIES(false, R.string.action_item_movies, R.array.movie_hint,
            R.array.wcis_movies_ex, R.drawable.icon_movies_small, R.drawable.icon_msg,
            R.layout.action_scroll_item_movies,
            ClientConfiguration.MOVIES),
    /**
     * A null activity means hasLandingScreen() is false and getIntent() returns null, while the
     * info page still uses its own view type.
     */
    SAFEREADER(false, R.string.action_item_safereader, R.array.safereader_hint, 
    		R.array.wcis_safereader_ex, R.drawable.icon_safereader_on_small, 
    		R.drawable.icon_safereader_on_small,
            R.layout.action_scroll_item_safereader, ClientConfiguration.SAFEREADER, null, 
            SafeReaderInfoView.class);

    /** Key used to save the ActionItem type within an intent */
    public static final String ACTION_INTENT_TYPE = "com.belviren.client.actionitem.type";

    // Fields
    private final boolean         primary;
    private final int             nameId;
    private final int             hintArray;
    private final int             infoViewArray;
    private final int             smallIcon;
    private final int             largeIcon;
    private final int             layoutResource;
    /**
     * Null when the item has no landing screen.
     */
    private final Class<?>        intentType;
    private final ClientConfiguration config;
    /**
     * The root of layoutResource must be an instance of this class, because createForActionItem
     * casts the inflated view to it.
     */
    private final Class<? extends ActionItemInfoView> viewType;

    /** Creates a new ActionItem.  See fields for details */
    private ActionItem(boolean primary, int nameId, int hintArray, int infoViewArray,
                       int smallIcon, int largeIcon, int layoutResource,
                       ClientConfiguration config) {
        this.primary        = primary;
        this.nameId         = nameId;
        this.hintArray      = hintArray;
        this.infoViewArray  = infoViewArray;
        this.smallIcon      = smallIcon;
        this.largeIcon      = largeIcon;
        this.layoutResource = layoutResource;
        this.intentType = null;
        this.config = config;
        this.viewType = ActionItemInfoView.class;
    }

    /** Creates a new ActionItem.  See fields for details */
    private ActionItem(boolean primary, int nameId, int hintArray, int infoViewArray,
            int smallIcon, int largeIcon, int layoutResource,
            ClientConfiguration config, Class<?> intent,
            Class<? extends ActionItemInfoView> viewType) {
        this.primary        = primary;
        this.nameId         = nameId;
        this.hintArray      = hintArray;
        this.infoViewArray  = infoViewArray;
        this.smallIcon      = smallIcon;
        this.largeIcon      = largeIcon;
        this.layoutResource = layoutResource;
        this.intentType     = intent;
        this.config = config;
        this.viewType = viewType;
    }

    /** Returns the ActionItem's that were defined as PRIMARY. See <code>primary</code> */
    public static ActionItem[] getPrimary() {
        // Items keep their declaration order.
        Vector<ActionItem> items = new Vector<ActionItem>();
        for (ActionItem item : ActionItem.values()) {
            if (item.primary) items.add(item);
        }
        // Returns an empty array, not null, when no item is primary.
        return items.toArray(new ActionItem[0]);
    }


    /** Returns the name of the ActionItem for the current locale */
    public String getName(Resources res) {
        return res.getString(nameId);
    }
    
    /** Returns the string that describes the usage class for the InfoView for the current locale. */
    public String getInfoViewString(Resources res) {
    	return getInfoViewString(res, infoViewArray);
    }

    /** 
     * Returns the string that describes the usage class for the InfoView for the current locale. 
     * @param arrayResID - the string (array) resource ID to actually get the string from
     */
    public String getInfoViewString(Resources res, int arrayResID) {
        // An empty resource array yields "", not null.
        String s = "";
    	String[] strs = res.getStringArray(arrayResID);
    	if (strs != null && strs.length != 0) {
    	    StringBuilder sb = new StringBuilder();
    	    sb.append(strs[0]);
    	    for (int i = 1; i < strs.length; i++) {
    	        // The lines are joined with HTML breaks because the info view renders this text
    	        // through Html.fromHtml; for example, {"a", "b"} becomes "a<br/>b".
    	        sb.append("<br/>");
    	        sb.append(strs[i]);
    	    }
    	    s = sb.toString();
    	}
    	
    	return s;
    }

    public String getExample(Resources res) {
        // Choose a hint randomly
        String[] strs = res.getStringArray(this.hintArray);
        // Math.random() is in [0, 1), so with 3 hints the offset is 0, 1 or 2. The hint array must
        // not be empty, or the lookup below is out of bounds.
        int offset = (int) (Math.random() * strs.length);
        return getExample(res, offset);
    }

    /**
     * Get a hint example, at the offset
     */
    public String getExample(Resources res, int offset) {
        String[] strs = res.getStringArray(this.hintArray);
        // The offset must be within 0 to length - 1, or this throws
        // ArrayIndexOutOfBoundsException.
        return strs[offset];
    }
    
    /** 
     * Returns the appropriate {@link ActionItemInfoView} type for this item
     */
    public Class<? extends ActionItemInfoView> getViewType() {
        return this.viewType;
    }

    /** Returns the small icon */
    public int getSmallIconResource() {
        return this.smallIcon;
    }

    /** Returns the large icon */
    public int getLargeIconResource() {
        return this.largeIcon;
    }

    /** Returns the layout resource id that should be used to display the info page contents */
    public int getInfoLayoutResource() {
        return this.layoutResource;
    }

    /** Returns true if this ActionItem leads to a "landing screen" */
    public boolean hasLandingScreen() {
        return this.intentType != null;
    }

    /** Returns true if {@link ClientConfiguration#isSupported()} returns true for this ActionItem */
    public boolean isSupportedByLocale() {
        return this.config.isSupported();
    }

    /** Returns the ActionItem from the given index/ordinal */
    public static ActionItem from(int val) {
        // A value outside the ordinal range, including a negative one, returns null instead of
        // throwing.
        for (ActionItem item : ActionItem.values()) {
            if (val == item.ordinal()) {
                return item;
            }
        }
        return null;
    }

    /** Creates an appropriate intent for starting the landing screen for this ActionItem */
    public Intent getIntent(Context ctxt) {
    	// Callers must handle null, or check hasLandingScreen() first.
    	if (this.intentType == null) return null;
        Intent intent = new Intent(ctxt, this.intentType);
        // The receiving activity can recover the item with from(int) on this int extra.
        intent.putExtra(ACTION_INTENT_TYPE, this.ordinal());
        return intent;
    }
}
