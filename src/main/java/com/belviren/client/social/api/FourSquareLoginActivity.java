package com.belviren.client.social.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Foursquare's sign-in page (OAuth 2, token flow) in a web view, started by
 * FoursquareAPIV2.login. When the page sends the browser to the callback URL, the access token in
 * its fragment is the result (RESULT_OK with ACTIVITY_RESULT_ACCESS_TOKEN); an error there gives
 * RESULT_FIRST_USER, and Back RESULT_CANCELED.
 */
public class FourSquareLoginActivity extends Activity
{
	static final String AUTHENTICATE_URL = "https://foursquare.com/oauth2/authenticate";

	private boolean done = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new LoginClient());
		setContentView(webView);

		setResult(RESULT_CANCELED);
		webView.loadUrl(AUTHENTICATE_URL + "?client_id=" + Uri.encode(FoursquareAPIV2.CLIENT_ID)
				+ "&response_type=token&redirect_uri=" + Uri.encode(FoursquareAPIV2.CALLBACK_URL));
	}

	/** True when the URL is the callback, which ends the sign-in. */
	private boolean handleCallback(String url)
	{
		if (url == null || !url.startsWith(FoursquareAPIV2.CALLBACK_URL))
		{
			return false;
		}
		if (done)
		{
			return true;
		}
		done = true;
		String token = null;
		String fragment = Uri.parse(url).getFragment();
		if (fragment != null)
		{
			for (String pair : fragment.split("&"))
			{
				if (pair.startsWith("access_token="))
				{
					token = Uri.decode(pair.substring("access_token=".length()));
				}
			}
		}
		if (token != null && token.length() > 0)
		{
			Intent data = new Intent();
			data.putExtra(FoursquareAPIV2.ACTIVITY_RESULT_ACCESS_TOKEN, token);
			setResult(RESULT_OK, data);
		}
		else
		{
			setResult(RESULT_FIRST_USER);
		}
		finish();
		return true;
	}

	private class LoginClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return handleCallback(url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			if (!handleCallback(url))
			{
				super.onPageStarted(view, url, favicon);
			}
		}
	}
}
