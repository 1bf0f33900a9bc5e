/*
 * Shows a web page in a dialog, under a title bar, and reports how the page flow ended to a
 * TwitterDialogListener. The inner WebViewClient checks each URL. A URL starting with
 * TwitterAPI.CALLBACK_URI is parsed into a Bundle and sent to onComplete, onTwitterError or, when
 * seen as a page start with a "done" key, onCancel, and then the dialog dismisses itself. A
 * ProgressDialog spinner is shown while other pages start loading. It is removed when a page
 * finishes or the dialog stops, and once removed the field is nulled, so it never shows again.
 */
package com.belviren.client.social.api;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.Util;
import com.belviren.client.R;

/**
 * Twitter dialog class
 *  
 */
public class TwitterDialog extends Dialog {

	/**
	 * Width then height in density-independent units; onCreate multiplies them by the display
	 * density.
	 */
	static final float[] DIMENSIONS_LANDSCAPE = { 460, 260 };
	static final float[] DIMENSIONS_PORTRAIT = { 280, 420 };

	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

	static final int TW_BLUE = 0xffd0f0fa; 

	/**
	 * URLs containing this substring load inside the web view; URLs that are neither this nor the
	 * callback go to an external viewer.
	 */
	static final String DISPLAY_STRING = "touch";
	static final String FB_ICON = "icon.png";

	static final int MARGIN = 4;
	static final int PADDING = 2;

	private String mUrl;
	private TwitterDialogListener mListener;
	private ProgressDialog mSpinner;
	private WebView mWebView;
	private LinearLayout mContent;
	private TextView mTitle;
	private Handler handler;

	/**
	 * @param context      Possible Context
	 * @param url          passed in Url
	 */
	protected TwitterDialog(Context context, String url, TwitterDialogListener listener) {
		super(context);
		
		mUrl = url;
		mListener = listener;
		handler = new Handler();
	}

	/**
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSpinner = new ProgressDialog(getContext());
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage(getContext().getResources().getString(R.string.car_util_loading));
		mContent = new LinearLayout(getContext());
		mContent.setOrientation(LinearLayout.VERTICAL);
		// setUpTitle must run before setUpWebView so the title sits above the page in the vertical
		// layout. It must also run before addContentView, because it requests a window feature.
		setUpTitle();
		setUpWebView();
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Portrait is chosen only when width is strictly less than height, so a square display
		// gets the landscape size.
		float[] dimensions = display.getWidth() < display.getHeight() ? DIMENSIONS_PORTRAIT : DIMENSIONS_LANDSCAPE;

		// Converts to pixels with rounding: at density 1.5, 280 becomes (int)(420 + 0.5) = 420 px
		// and 420 becomes 630 px.
		addContentView(mContent, new FrameLayout.LayoutParams((int)(dimensions[0] * scale + 0.5f),
				(int) (dimensions[1] * scale + 0.5f)));
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		// The listener hears a back-key exit as a cancel, after the dialog's own back handling has
		// run.
		mListener.onCancel();
	}
	
	private void setUpTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Drawable icon = getContext().getResources().getDrawable(R.drawable.twitter_icon); 

		mTitle = new TextView(getContext());
		mTitle.setText(getContext().getResources().getString(R.string.wcis_social_twitter));
		mTitle.setTextColor(Color.BLACK);
		mTitle.setTypeface(Typeface.DEFAULT_BOLD);
		mTitle.setBackgroundColor(TW_BLUE);
		mTitle.setPadding(MARGIN + PADDING, MARGIN, MARGIN, MARGIN);
		mTitle.setCompoundDrawablePadding(MARGIN + PADDING);
		mTitle.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		mContent.addView(mTitle);
	}

	private void setUpWebView() {
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TwitterWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(mUrl);
		mWebView.setLayoutParams(FILL);
		mContent.addView(mWebView);
	}

	@Override
	protected void onStop() {
		removeSpinner();
		super.onStop();
	}

	private class TwitterWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true stops the web view from loading the callback page, since the dialog
			// is being dismissed.
			if (url.startsWith(TwitterAPI.CALLBACK_URI.toString())) {
				Bundle values = Util.parseUrl(url);
				String error = values.getString("error_reason");
				if (error == null) {
					mListener.onComplete(values);
				} else {
					mListener.onTwitterError(error);
				}
				TwitterDialog.this.dismiss();
				return true;
			} else if (url.contains(DISPLAY_STRING)) {
				// Returning false lets the web view load the page itself.
				return false;
			}
			// Launch non-dialog URLs in a full browser.
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mListener.onError(description);
			TwitterDialog.this.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The callback can also be caught here as its load starts. A "done" key takes priority
			// and is reported as a cancel, even if error_reason is present.
			if (url.startsWith(TwitterAPI.CALLBACK_URI.toString())) {
				Bundle values = Util.parseUrl(url);

				String error = values.getString("error_reason");
				boolean isDone = values.containsKey("done");
				if (isDone) {
					mListener.onCancel();
				} else if (error == null) {
					mListener.onComplete(values);
				} else {
					mListener.onTwitterError(error);
				}
				TwitterDialog.this.dismiss();
			} else {
				super.onPageStarted(view, url, favicon);

				// The spinner is shown only while both this dialog's window and the spinner's
				// window are attached.
				if (mSpinner != null && isWindowShowing() 
		        && (mSpinner.getWindow() != null) && (mSpinner.getWindow().getWindowManager() != null)) {
						mSpinner.show();
				}
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Posting through the handler runs the title update and spinner removal on the thread
			// that built the dialog.
			handler.post(new Runnable() {
				public void run() {
					String title = mWebView.getTitle();
					if (title != null && title.length() > 0) {
						mTitle.setText(title);
					}
					removeSpinner();
				}
			});
		}
	}
    
	private boolean isWindowShowing() {
		// true only while this dialog is showing and its window is still attached
		return isShowing() && getWindow() != null && getWindow().getWindowManager() != null;
	}
	
	private synchronized void removeSpinner() {
		// The spinner is dismissed only while both windows are attached; dismissal exceptions are
		// ignored and the field is nulled, so later page starts show no spinner.
		if (mSpinner != null && isWindowShowing() && mSpinner.isShowing() && mSpinner.getWindow() != null && mSpinner.getWindow().getWindowManager() != null) {
			try {
				mSpinner.dismiss();
			} catch (Exception e) {
			}
			mSpinner = null;
		}
	}
}
