/*
 * Fills the Twitter and Foursquare example text views of an action item's info view with
 * HTML-formatted strings, after the base initialisation.
 */
package com.belviren.client.home;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belviren.client.R;

/**
 * Custom view for displaying action item info items.
 */
public class SocialInfoView extends ActionItemInfoView {

	public SocialInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void init(ActionItem item) {
		super.init(item);
		TextView tv = (TextView) findViewById(R.id.text_examples_tw);
		// Each string comes from getInfoViewString with the item and its own resource array.
		tv.setText(Html.fromHtml(item
				.getInfoViewString(getResources(), R.array.wcis_social_twitter_ex)));
		TextView tv1 = (TextView) findViewById(R.id.text_examples_fs);
		tv1.setText(Html.fromHtml(item
				.getInfoViewString(getResources(), R.array.wcis_social_foursquare_ex)));		
	}
}
