/*
 * Turns a server-supplied HTML or script payload into either a banner WebView or a fullscreen
 * interstitial. checkParameters reads the response, decides between banner and interstitial, and
 * wraps bare snippets in a minimal page. getNewAd, precacheInterstitialAd and
 * showPrecachedInterstitialAd then run actions, or post them to a Handler that dispatches on
 * Message.arg1. A banner gets its content loaded into a WebView sized from the response, and that
 * view's client reports loads, errors and clicks to the adaptor listener. An interstitial sends
 * its content and show time to RentavikFullscreenActivity as intent extras, and passes this
 * adaptor through the static sScriptAdaptor, which ScriptFullscreen reads and clears.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.TrackClickResult;
import com.rentavik.lib.network.request.SafeAsyncTask;
import com.rentavik.lib.util.Utils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * We consider script content to be in one of the following three flavors<br>
 * 1. Full html document (contains &lt;html&gt;)<br>
 * 2. Script document (starts with &lt;script and ends with &lt;/script&gt;)<br>
 * 3. Just html snippet<br>
 * <br>
 */
final class RentavikScriptAdaptor extends AbstractRentavikAdaptor {
	/**
	 * The one "?" in the body marks where removeDefaultMargins inserts a snippet. The style zeroes
	 * padding, margin and border and sets a black background.
	 */
	private static final String HTML_WRAPPER = 
			"<html>" + 
					"<head><style>" + 
					"html, body {padding: 0; margin: 0; border: 0; text-align: center; background-color: #000000;}" + 
					"</style></head>" + 
					"<body>?</body>" + 
					"</html>";
	
	// Extracts the src attribute of a script tag
	private static final Pattern SCRIPT_SRC_PATTERN = Pattern.compile("src\\s*=\\s*[\"']([^\"']+)[\"']");
	
	/**
	 * Action codes carried in Message.arg1 and dispatched by the Handler built in the constructor.
	 */
	static final int ACTION_HANDLE_AD = 0;
	static final int ACTION_HANDLE_INTERSTITIAL = 1;
	static final int ACTION_HANDLE_INTERSTITIAL_PRECACHE = 2;
	
	static final String NETWORK_NAME = "rentavikScript"; 
	/**
	 * Carries the adaptor across the activity start. startActivity sets it, startActivity clears
	 * it again when the start fails, and ScriptFullscreen.onCreate clears it once read.
	 */
	static RentavikScriptAdaptor sScriptAdaptor;
	
	/**
	 * Interstitial display time in seconds, since ScriptFullscreen multiplies it by 1000 for its
	 * close timer.
	 */
	private Integer mInterstitialShowtime;
	private Handler mHandler;
	private boolean mIsInterstitial;
	/**
	 * Page content after wrapping by checkParameters. startActivity nulls it once it is copied
	 * into the intent, so it serves one interstitial start only.
	 */
	private String mScriptContent;
	/**
	 * Banner view created by getNewAd, filled by the ACTION_HANDLE_AD message and released by
	 * destroy.
	 */
	WebView mWebView;
	
	RentavikScriptAdaptor(final Context context, final String viewId) {
		super(context, viewId);
		
		mTag = RentavikScriptAdaptor.class.getSimpleName() + viewId;
		// The no-argument Handler binds to the looper of the thread running the constructor, so
		// every action below runs on that thread and the adaptor must be built on a looper thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
					case ACTION_HANDLE_AD:
						// A null base URL loads the content with no origin. mWebView must already
						// exist, and getNewAd assigns it before posting this action.
						mWebView.loadDataWithBaseURL(null, mScriptContent, "text/html", "utf-8", null);
						break;
					case ACTION_HANDLE_INTERSTITIAL:
						// The true flag marks the failure as an interstitial one; it is reported
						// when the fullscreen activity cannot be started.
						if (!startActivity())
							getAdaptorListener().failedToLoad(NETWORK_NAME, true, "");
						break;
					case ACTION_HANDLE_INTERSTITIAL_PRECACHE:
						// No download is needed because the content is already held, so precache
						// success depends only on the response being flagged as interstitial.
						if (mIsInterstitial)
							getAdaptorListener().didLoad(NETWORK_NAME, true);
						else
							getAdaptorListener().failedToLoad(NETWORK_NAME, true, "");
						break;
				}
			}
		};
	}
	
	@Override
	protected void checkParameters(Map<String, ?> paramsFromServer)
			throws IllegalArgumentException {
		super.checkParameters(paramsFromServer);
		
		Integer isInterstital = getResponseData().getIsInterstital();
		// Only an explicit 1 means interstitial; null or any other value gives a banner.
		mIsInterstitial = isInterstital != null && isInterstital == 1;
		mScriptContent = getResponseData().getData();
		// Content must be non-null past this point, because removeDefaultMargins calls indexOf on
		// it.
		checkNotNull(mScriptContent, "Script content is null");
		mScriptContent = removeDefaultMargins(mScriptContent);
		
		mInterstitialShowtime = getResponseData().getInterstitialShowtime();
		// Falls back to 1800 seconds, which is 30 minutes given the ×1000 in ScriptFullscreen.
		if (mInterstitialShowtime == null)
			mInterstitialShowtime = 1800;
	}
	
	/**
	 * Scripted adaptors should not have default margins to avoid ad overlapping
	 * 
     * @param content the source html content to be updated
     * @return modified content 
     */
	private static String removeDefaultMargins(String content) {
		// If html tag is missing
		if (content.indexOf("<html") == -1 && content.indexOf("<HTML") == -1)
			return HTML_WRAPPER.replace("?", content);
		// A document containing "<html" or "<HTML" is returned unchanged and keeps its own
		// margins; only those two casings are checked. Anything else, e.g. "<img src='a.png'>", is
		// placed between <body> and </body> of the wrapper. replace scans only the wrapper, so a
		// "?" inside the snippet is left as is.
		return content;
	}
	
	/**
	 * Chooses the banner size in three steps: width and height from the AdType, then from the full
	 * response, then WRAP_CONTENT for both. createLayoutParams returns null when either dimension
	 * is missing, and that null moves the choice to the next step.
	 */
	private ViewGroup.LayoutParams getLayoutParams() {
		ViewGroup.LayoutParams resultLayout = null;
		
		final boolean loggable = LOG.isLoggable();
		ResponseBean.ResponseData currentAdData = getResponseData();
		if (currentAdData == null) {
			if (loggable)
				LOG.logWarning(mTag, "Current ad data has not been set in GS adaptor. Using WRAP_CONTENT...");
			resultLayout = new FrameLayout.LayoutParams(
														ViewGroup.LayoutParams.WRAP_CONTENT,
														ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			ResponseBean.ResponseData.AdType adType = currentAdData.getAdType();
			if (adType != null) {
				if (loggable)
					LOG.logInfo(mTag, "Parsing width and height from AdType...");
				resultLayout = createLayoutParams(adType.getWidth(), adType.getHeight());
			}
			ResponseBean fullResponse = getFullResponse();
			if (resultLayout == null) {
				if (fullResponse == null) {
					if (loggable)
						LOG.logWarning(mTag, "Full response has not been set in GS adaptor. Using WRAP_CONTENT...");
					resultLayout = new FrameLayout.LayoutParams(
																ViewGroup.LayoutParams.WRAP_CONTENT,
																ViewGroup.LayoutParams.WRAP_CONTENT);
				} else {
					if (loggable)
						LOG.logInfo(mTag,
								"Invalid parameters are in AdType. Parsing width and height from Response...");
					resultLayout = createLayoutParams(fullResponse.getWidth(), fullResponse.getHeight());
				}
			}
			// fullResponse is non-null here, because its null case already set WRAP_CONTENT above.
			// A null result means neither source supplied both a width and a height.
			if (resultLayout == null) {
				if (loggable)
					LOG.logInfo(mTag, "Invalid sizes (width : " + fullResponse.getWidth()
							+ ", height: " + fullResponse.getHeight() + ") are passed from server. Using WRAP_CONTENT...");
				resultLayout = new FrameLayout.LayoutParams(
															ViewGroup.LayoutParams.WRAP_CONTENT,
															ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
		return resultLayout;
	}
	
	/**
	 * Returns null unless both values are present. Each value is converted by parseSize using the
	 * density scale from Utils.getScale.
	 */
	private FrameLayout.LayoutParams createLayoutParams(Integer width, Integer height) {
		if (LOG.isLoggable()) {
			LOG.logInfo(mTag, "Width : " + width + ", height: " + height + " are passed from server. ");
		}
		
		FrameLayout.LayoutParams result = null;
		
		if (width != null && height != null) {
			float scale = Utils.getScale(getContext());
			int parsedWidth = parseSize(width, scale);
			int parsedHeight = parseSize(height, scale);
			
			result = new FrameLayout.LayoutParams(parsedWidth, parsedHeight);
		}
		
		return result;
	}
	
	/**
	 * A positive size is multiplied by the scale and truncated, e.g. 320 at scale 1.5 gives 480.
	 * Zero or a negative size gives WRAP_CONTENT (-2), and only for that one dimension.
	 */
	private static int parseSize(int srcSize, float scale) {
		return (int) (srcSize > 0 ? srcSize * scale : ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public View getNewAd() {
		// Both branches post their action with a 100 ms delay, so the caller gets its return value
		// before anything loads or starts.
		Message msg = mHandler.obtainMessage();
		if (mIsInterstitial) {
			msg.arg1 = ACTION_HANDLE_INTERSTITIAL;
			mHandler.sendMessageDelayed(msg, 100);
		} else {
			// The view is returned at once but empty; its content arrives when the posted
			// ACTION_HANDLE_AD runs.
			mWebView = createComponent();
			msg.arg1 = ACTION_HANDLE_AD;
			mHandler.sendMessageDelayed(msg, 100);
			return mWebView;
		}
		
		// An interstitial has no inline view; its outcome reaches the listener from the Handler.
		return null;
	}
	
	/**
	 * Returns false only when the fullscreen activity cannot be found; callers then report an
	 * interstitial failedToLoad.
	 */
	boolean startActivity() {
		boolean toReturn = true;
		try {
			Intent intent = new Intent(getContext().getApplicationContext(), RentavikFullscreenActivity.class);
			// ScriptFullscreen is chosen by this id under the key exactly as spelled here. The
			// other extras carry the page and the show time.
			intent.putExtra("imlementationIdKey", ScriptFullscreen.IMPLEMENTATION_ID);
			intent.putExtra("content", mScriptContent);
			intent.putExtra("interstitialShowtime", mInterstitialShowtime);
			// Once copied into the intent, the content is dropped here and lives only in the
			// intent.
			mScriptContent = null;
			// Must be set before the activity starts, because ScriptFullscreen.onCreate reads it
			// there.
			sScriptAdaptor = this;
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Reset so the static field does not hold an adaptor that no activity will pick up.
			sScriptAdaptor = null;
			if (LOG.isLoggable()) {
				LOG.logError(mTag,
					"Cannot load RentavikFullscreen activity. Did you add "
					+ "com.rentavik.lib.component.networkcomponent.jumptap.RentavikFullscreenActivity"
					+ " activity to your manifest file?");
			}
			toReturn = false;
		}
		return toReturn;
	}
	
	private static class ScriptDataRequest extends SafeAsyncTask<String> {
		private final WeakReference<RentavikScriptAdaptor> mAdaptor;
		
		private ScriptDataRequest(final RentavikScriptAdaptor adaptor) {
			super();
			mAdaptor = new WeakReference<RentavikScriptAdaptor>(adaptor);
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			RentavikScriptAdaptor adaptor = mAdaptor.get();
			if (adaptor == null)
				return null;
			super.doInBackground(arg0);
			return createHTMLContent(adaptor);
		}
		
		private String createHTMLContent(RentavikScriptAdaptor adaptor) {
			String width = "300";
			ResponseBean.ResponseData.AdType adType = adaptor.getResponseData().getAdType();
			// try to assign defined by server width
			if (adType != null && adType.getWidth() != null)
				width = String.valueOf(adType.getWidth());
			else if (LOG.isLoggable())
				LOG.logWarning(adaptor.mTag, "Can not assign width! Use default 300px");
			String data = adaptor.getResponseData().getData();
			String resultHtml = ("<html>" +
					"<head><style>" +
					"html, body {width: _width_; padding: 0; margin: 0; border: 0; text-align: center; background-color: #000000;}" +
					"</style></head>" +
					"<body>?</body>" +
					"</html>").replace("_width_", width + "px");
			// check if it is a  case of pure script or just html snippet
			if (data.startsWith("<script") && data.endsWith("</script>")) {
				String scriptSrc = getScriptSrc(data);
				String scriptConent = makeRequest(scriptSrc);
				// just html document with no content or server error
				if (scriptConent == null){
					if (LOG.isLoggable()) {
						LOG.logError(adaptor.mTag,
							"Could not load " + data + " script! ");
					}
					resultHtml = resultHtml.replace("?", "<script type='text/javascript'>document.write('Could not download script!');" +
							"document.body.style.backgroundColor = '#FFFFFF';" +
							"</script>");
				} else { // insert retrieved js code into html
					scriptConent = scriptConent.replace("'", "\\'");
					data = "<script type='text/javascript'>try{eval('" + scriptConent +
							"');}catch(error){document.write('" +
							scriptConent + "');document.body.style.backgroundColor = '#FFFFFF';}" +
							"</script>";
					resultHtml = resultHtml.replace("?", data);
				}
			} else {
				resultHtml = resultHtml.replace("?", data);
			}
			return resultHtml;
		}
		
		private static String getScriptSrc(String data) {
			Matcher matcher = SCRIPT_SRC_PATTERN.matcher(data);
			return matcher.find() ? matcher.group(1) : null;
		}
		
		private static String makeRequest(String remoteUri) {
			HttpGet getRequest = new HttpGet(remoteUri);
			getRequest.setHeader("Content-type", "text/javascript");
			String result = null;
			try {
				HttpResponse response = Utils.getClient().execute(getRequest);
				result = EntityUtils.toString(response.getEntity(), "utf-8");
			} catch (Exception e) {
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			RentavikScriptAdaptor adaptor = mAdaptor.get();
			if (adaptor != null) {
				if (result != null)
					adaptor.mWebView.loadData(result, "text/html", "utf-8");
				else
					adaptor.getAdaptorListener().failedToLoad(NETWORK_NAME, false, "");
			}
		}
	}
	
	/**
	 * Reports banner events to the adaptor listener with the interstitial flag set to false.
	 */
	private class WebClient extends WebViewClient {
		private boolean mShouldHandleClick;
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The flag is set by each finished page and cleared by the first navigation after it.
			// So leaving a loaded page counts as one click, and further navigations do not count
			// until the next page finishes.
			if (mShouldHandleClick) {
				mShouldHandleClick = false;
				getAdaptorListener().adWasClicked(NETWORK_NAME, false);
			}
			// Returning false lets the WebView load the URL itself.
			return false;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			mShouldHandleClick = true;
			// Fires for every finished page, including pages reached through clicks, so the
			// listener can receive didLoad more than once.
			getAdaptorListener().didLoad(NETWORK_NAME, false);
			super.onPageFinished(view, url);
		};
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			String cause = "Failed to load " + failingUrl + " because of " + description;
			if (LOG.isLoggable())
				LOG.logError(mTag, cause);
			// The cause string passes the failing URL and the description to the listener.
			getAdaptorListener().failedToLoad(NETWORK_NAME, false, cause);
		}
	}
	
	/**
	 * Behaves exactly like getNewAd: a banner is built and returned, or for an interstitial the
	 * activity start is posted and null comes back.
	 */
	@Override
	public View precacheAd() {
		// There is no need to precache a script view, so just return a new ad.
		return getNewAd();
	}
	
	@Override
	public IRentavikAdaptor.RentavikAdType getAdType() {
		// Depends on mIsInterstitial, so the result is only meaningful after checkParameters.
		return mIsInterstitial ? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE : IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
	}
	
	@Override
	public String getNetworkName() {
		return NETWORK_NAME;
	}
	
	@Override
	public void handleTrackClickResponse(TrackClickResult clickResult) {
		// IGNORED
	}
	
	private WebView createComponent() {
		WebView webView = new WebView(getContext());
		webView.setClickable(true);
		webView.setWebViewClient(new WebClient());
		webView.setBackgroundColor(Color.BLACK);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		// JavaScript is enabled because script payloads depend on it.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		// Only the width keeps the server value; the height is always WRAP_CONTENT, so the view
		// grows with its content.
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		webView.setLayoutParams(layoutParams);
		return webView;
	}

	@Override
	public void destroy() {
		super.destroy();
		// Pending messages are removed so a posted action cannot touch the destroyed view. The
		// handler is null afterwards, so getNewAd and precacheInterstitialAd must not be called
		// after destroy.
		if (mWebView != null)
			mWebView.destroy();
		mWebView = null;
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		mScriptContent = null;
	}
	
	@Override
	public boolean supports(String action) {
		// Every action is accepted.
		return true;
	}
	
	@Override
	public void precacheInterstitialAd() {
		Message msg = mHandler.obtainMessage();
		msg.arg1 = ACTION_HANDLE_INTERSTITIAL_PRECACHE;
		// The result reaches the listener as didLoad or failedToLoad when the Handler runs the
		// message 100 ms later.
		mHandler.sendMessageDelayed(msg, 100);
	}
	
	@Override
	public void showPrecachedInterstitialAd() {
		// Starts the activity at once, without the 100 ms post that getNewAd uses.
		if (!startActivity())
			getAdaptorListener().failedToLoad(NETWORK_NAME, true, "");
	}
}
