/*
 * Shows a web page or an inline HTML string in a full-window WebView, configured from intent
 * extras. The title is shown only when the enabled extra is true. Page load progress drives the
 * window progress bar, and load errors appear as a short toast.
 */
package com.belviren.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * Inner Browser class
 */
public class WebViewActivity extends VLActivity {
	
	public static final String EXTRA_URL = "com.belviren.client.url";
	public static final String EXTRA_HTML = "com.belviren.client.html";
	public static final String EXTRA_SCREEN_TITLE = "com.belviren.client.title";
	public static final String EXTRA_SCREEN_TITLE_ENABLED = "com.belviren.client.enabled";
	public static final String ACTION_SHOW_HTML = "html";
	public static final String ACTION_SHOW_URL = "url";

	@Override
    public void onCreate(Bundle icicle) {
    	super.onCreate(icicle);
	    // this window features must be requested
	    // before content view set (calling the following method)
	    // request progress bar (must be called before content is set)
    	getWindow().requestFeature(Window.FEATURE_PROGRESS);

        Intent i = getIntent();
        // The extra defaults to false, so a caller that does not set it gets a window without a
        // title bar.
        boolean screenTitleEnabled = i.getBooleanExtra(EXTRA_SCREEN_TITLE_ENABLED, false);
        if(screenTitleEnabled) {
        	String screenTitle = i.getStringExtra(EXTRA_SCREEN_TITLE);
        	setTitle(screenTitle);
        } else {
        	// Like the progress feature, this is requested before setContentView below.
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

    	WebView webview = new WebView(this);
    	setContentView(webview);
    	
    	WebSettings websettings = webview.getSettings();
		// JavaScript is turned on before any content is loaded.
		websettings.setJavaScriptEnabled(true);
		
		String html = i.getStringExtra(EXTRA_HTML);
		String url = i.getStringExtra(EXTRA_URL);

		// Null or empty strings are skipped for both the URL and the HTML extras.
		if( (url != null) && (url.length() > 0) ) {
			webview.loadUrl(url);
		}
		if( (html != null) && (html.length() > 0) ) {
			// Inline HTML is loaded with the text/html MIME type and UTF-8 encoding.
			webview.loadData(html, "text/html", "UTF-8");
		}
    	
		 webview.setWebChromeClient(new WebChromeClient() {
		   @Override
		   public void onProgressChanged(WebView view, int progress) {
		     // Activities and WebViews measure progress with different scales.
		     setProgress(progress * 1000);
		   }
		 });
    	webview.setWebViewClient(new WebViewClient() {
		   @Override
		   public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		     // Shows the WebView's error description briefly and leaves the activity open.
		     Toast.makeText(WebViewActivity.this, description, Toast.LENGTH_SHORT).show();
		   }
		 });
    }
}
