/*
 * Shows a script interstitial fullscreen inside a host activity, and finishes that activity after
 * a set time. onCreate takes the adaptor from RentavikScriptAdaptor.sScriptAdaptor, builds a
 * WebView from the intent's "content" extra, and starts a close timer of interstitialShowtime
 * seconds. onPause stops the timer, onResume rebuilds the view from the intent and restarts the
 * full timer, and onDestroy cancels it. The WebViewClient reports loads, clicks and errors to the
 * adaptor's listener as interstitial events.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.rentavik.lib.component.IRentavikAdaptorListener;

/**
 * This is the fullscreen view for script interstitials. It is selected by IMPLEMENTATION_ID, which
 * RentavikScriptAdaptor puts under "imlementationIdKey".
 */
final class ScriptFullscreen implements RentavikFullscreenActivity.IFullscreenView {
	static final Integer IMPLEMENTATION_ID = 1;
	
	RentavikScriptAdaptor mAdaptor;
	Activity mActivity;
	WebView mLayout;
	/**
	 * Seconds taken from the intent, or 1800 when the extra is absent.
	 */
	private int mShowtime;
	private Handler mHandler;
	private WebClient mClient;
	private Runnable mCloseRunnable;
	
	private class WebClient extends WebViewClient {
		/**
		 * Set by each finished page and cleared by the first navigation after it, so one click is
		 * reported per loaded page.
		 */
		private boolean mShouldHandleClick;
		private IRentavikAdaptorListener mAdaptorListener;
		/**
		 * Stays true across reloads, because one client serves every WebView this class builds; as
		 * a result didLoad is reported only once.
		 */
		private boolean mTrackedShow;
		
		private WebClient(IRentavikAdaptorListener adaptorListener) {
			mAdaptorListener = adaptorListener;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if (!mTrackedShow) {
				mAdaptorListener.didLoad(RentavikScriptAdaptor.NETWORK_NAME, true);
				mTrackedShow = true;
			}
			mShouldHandleClick = true;
			super.onPageFinished(view, url);
		};
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (mShouldHandleClick) {
				mAdaptorListener.adWasClicked(RentavikScriptAdaptor.NETWORK_NAME, true);
				mShouldHandleClick = false;
			}
			
			// The click is only counted; the URL loading itself is left to the default handling.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			String cause = "Failed to load " + failingUrl + " because of " + description;
			mAdaptorListener.failedToLoad(RentavikScriptAdaptor.NETWORK_NAME, true, cause);
		}
	}
	
	/**
	 * RentavikScriptAdaptor.startActivity must have set sScriptAdaptor before this activity is
	 * created. It is cleared straight away so the static field does not keep the adaptor alive.
	 */
	@Override
	public void onCreate(Bundle bundle, Activity activity) {
		mActivity = activity;
		mAdaptor = RentavikScriptAdaptor.sScriptAdaptor;
		RentavikScriptAdaptor.sScriptAdaptor = null;
		// Depends on sScriptAdaptor having been set; if it is null, mAdaptor is null and this call
		// throws NullPointerException.
		mClient = new WebClient(mAdaptor.getAdaptorListener());
		Intent currentIntent = mActivity.getIntent();
		createLayout(currentIntent);
		
		mShowtime = currentIntent.getIntExtra("interstitialShowtime", 1800);
		autoClose(mShowtime);
	}

	private void createLayout(Intent currentIntent) {
		mLayout = createComponent();
		mLayout.loadDataWithBaseURL(null, currentIntent.getStringExtra("content"), "text/html", "utf-8", null);
		mActivity.setContentView(mLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER));
	}
	
	private WebView createComponent() {
		WebView layout = new WebView(mActivity);
		layout.setBackgroundColor(Color.TRANSPARENT);
		layout.setWebViewClient(mClient);
		layout.setClickable(true);
		WebSettings webSettings = layout.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		
		return layout;
	}

	@Override
	public void onDestroy(Activity activity) {
		// Cancels any pending close so finish is not called after the activity is destroyed.
		mHandler.removeCallbacks(mCloseRunnable);
		mHandler = null;
		mCloseRunnable = null;
	}

	@Override
	public void onPause(Activity activity) {
		// Stops the countdown while paused; onResume starts it again from the full show time.
		mHandler.removeCallbacks(mCloseRunnable);
	}

	@Override
	public void onResume(Activity activity) {
		Intent currentIntent = mActivity.getIntent();
		// Each resume builds a fresh WebView and reloads the page, replacing the current content
		// view.
		createLayout(currentIntent);
		autoClose(mShowtime);
	}

	private void autoClose(Integer showtime) {
		if (mHandler != null) {
			// Removes the earlier close callback so only one close is ever pending.
			mHandler.removeCallbacks(mCloseRunnable);
		}
		mHandler = new Handler();
		mCloseRunnable = new Runnable() {
			@Override
			public void run() {
				mActivity.finish();
			}
		};
		// Converts seconds to milliseconds; the default of 1800 gives 1,800,000 ms, which is 30
		// minutes.
		mHandler.postDelayed(mCloseRunnable, showtime * 1000);
	}
}
