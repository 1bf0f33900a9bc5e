/*
 * Text row inflated from the superdial text-only layout, with lookups for an image accessory and a
 * progress bar accessory. createTextOnly is the only factory. The show and hide methods switch
 * among image, progress bar or neither by setting the unused views to GONE and invalidating the
 * row.
 */
package com.belviren.client.superdialer.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belviren.client.R;

public class SDItemTextWithAccessoryView extends RelativeLayout {

	private TextView textView;
	private ImageView imageView;
	private ProgressBar progressBar;
	
	
	public static SDItemTextWithAccessoryView createTextOnly(Context context, String text) {
		int layoutResId = R.layout.superdial_item_text_only;
		SDItemTextWithAccessoryView v = (SDItemTextWithAccessoryView)View.inflate(context, layoutResId, null);
		v.getTextView().setText(text);
		return v;
	}
	
	public SDItemTextWithAccessoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		textView = (TextView)findViewById(R.id.item_heading);
		imageView = (ImageView)findViewById(R.id.item_accessory_image);
		// findViewById leaves a field null for any id the inflated layout does not contain.
		progressBar = (ProgressBar)findViewById(R.id.item_accessory_progressBar);
	}
	
	public ImageView getImageAccessory() {
		return imageView;
	}
	
	public TextView getTextView() {
		return textView;
	}
	
	public ProgressBar getProgressBarAccessory() {
		return progressBar;
	}
	
	/**
	 * The visible accessory takes the slot, while the one set to GONE takes no space in the
	 * layout.
	 */
	public void showImageAccessory() {
		imageView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		invalidate();
	}
	
	public void showProgressAccessory() {
		imageView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		invalidate();
	}
	
	public void hideAccessories() {
		progressBar.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		invalidate();
	}
}
