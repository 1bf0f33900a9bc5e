/*
 * Text row with a trailing accessory slot that shows an image, a progress bar or neither. The
 * factories choose among a standard, a small and a text-only layout. useSmall records the small
 * choice so that createNewInstanceCopy can inflate the same layout again. The show and hide
 * methods keep the image and progress bar mutually exclusive by setting the unused one to GONE and
 * then invalidating the row.
 */
package com.belviren.client.superdialer.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belviren.client.R;

public class ItemTextWithAccessoryView extends RelativeLayout {

	private TextView textView;
	private ImageView imageView;
	private ProgressBar progressBar;
	
	/**
	 * Set to true only by the isSmall factory; rows from the other factories keep false.
	 */
	private boolean useSmall = false;
	
	public static ItemTextWithAccessoryView create(Context context, String text, Bitmap image) {
		ItemTextWithAccessoryView v = (ItemTextWithAccessoryView)View.inflate(context, R.layout.sd_item_textaccessory, null);
		v.getTextView().setText(text);
		v.getImageAccessory().setImageBitmap(image);
		v.showImageAccessory();
		return v;
	}
	
	public static ItemTextWithAccessoryView create(Context context, String text, int imageResourceId) {
		ItemTextWithAccessoryView v = (ItemTextWithAccessoryView)View.inflate(context, R.layout.sd_item_textaccessory, null);
		v.getTextView().setText(text);
		v.getImageAccessory().setImageResource(imageResourceId);
		v.showImageAccessory();
		return v;
	}
	
	// Default large text
	public static ItemTextWithAccessoryView create(Context context, String text) {
		return create(context, text, false);
	}
	
	public static ItemTextWithAccessoryView create(Context context, String text, boolean isSmall) {
		// Starts with both accessories hidden, so a caller can later switch to the image or
		// progress state.
		ItemTextWithAccessoryView v = (ItemTextWithAccessoryView)View.inflate(context, isSmall ? R.layout.sd_item_textaccessory_small : R.layout.sd_item_textaccessory, null);
		v.useSmall = isSmall;
		v.getTextView().setText(text);
		v.hideAccessories();
		return v;
	}
	
	public static ItemTextWithAccessoryView createTextOnly(Context context, String text) {
		int layoutResId = R.layout.sd_item_text_only;
		// Uses its own layout and leaves useSmall false and the accessories untouched.
		ItemTextWithAccessoryView v = (ItemTextWithAccessoryView)View.inflate(context, layoutResId, null);
		v.getTextView().setText(text);
		return v;
	}
	
	/**
	 * Builds a detached copy from a fresh inflation, carrying over the text, the image drawable
	 * and both visibilities. For example, a copy of a row that shows its progress bar also shows
	 * its progress bar.
	 */
	public ItemTextWithAccessoryView createNewInstanceCopy(Context context) {
		ItemTextWithAccessoryView v = (ItemTextWithAccessoryView)View.inflate(context, useSmall ? R.layout.sd_item_textaccessory_small : R.layout.sd_item_textaccessory, null);
		v.getTextView().setText(getTextView().getText());
		// The copy receives the same Drawable object, not a duplicate.
		v.imageView.setImageDrawable(imageView.getDrawable());
		v.imageView.setVisibility(imageView.getVisibility());
		v.progressBar.setVisibility(progressBar.getVisibility());
		v.invalidate();
		// Carried over so that a copy of a copy still uses the small layout.
		v.useSmall = this.useSmall;
		return v;
	}
	
	public ItemTextWithAccessoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		textView = (TextView)findViewById(R.id.item_heading);
		imageView = (ImageView)findViewById(R.id.item_accessory_image);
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
