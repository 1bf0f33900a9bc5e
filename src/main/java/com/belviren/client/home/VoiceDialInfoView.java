/*
 * Fills the businesses example text of the voice-dial info view with an HTML-formatted string
 * built from the wcis_super_dial_ex array, after the base initialisation.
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
public class VoiceDialInfoView extends ActionItemInfoView {

	public VoiceDialInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void init(ActionItem item) {
		super.init(item);

		TextView tv = (TextView) findViewById(R.id.text_businesses);
		tv.setText(Html.fromHtml(item.getInfoViewString(getResources(), R.array.wcis_super_dial_ex)));
	}
}
