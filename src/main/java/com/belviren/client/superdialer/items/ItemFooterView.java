/*
 * Inflates a footer row and sets its single heading text. The text view is looked up in
 * onFinishInflate, which runs during inflation, so create can set the text right after inflating.
 */
package com.belviren.client.superdialer.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belviren.client.R;

public class ItemFooterView extends RelativeLayout {
	private TextView textView;
	
	public static ItemFooterView create(Context context, String text) {
		ItemFooterView v = (ItemFooterView)View.inflate(context, R.layout.sd_item_footer, null);
		v.getTextView().setText(text);
		return v;
	}
	
	public ItemFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Stays null if the inflated layout has no item_heading.
		textView = (TextView)findViewById(R.id.item_heading);
	}
	
	public TextView getTextView() {
		return textView;
	}
}
