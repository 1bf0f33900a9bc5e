/*
 * Plays a server-given video URL as an interstitial in VideoPlayerActivity, and prefers a locally
 * cached copy when one exists. The constructor starts SD card watching and sets up the VideoCache
 * singleton, and checkParameters requires a non-empty URL. supports starts caching an uncached
 * video on a precache request, and switches mVideoUrl to the cached path once the file is present,
 * so later play calls use the local file. A static flag on VideoPlayerActivity is set before each
 * start and cleared if the start fails; while it is set, a second play request fails at once.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.service.SdCardWatchingService;

import java.lang.ref.WeakReference;
import java.util.Map;

final class RentavikVideoAdaptor extends AbstractRentavikAdaptor {
	private static final String NETWORK_NAME = "rentavikVideo";
	/**
	 * Starts as the remote URL from the response and is replaced by the cached path that
	 * hasFileInCache returns.
	 */
	String mVideoUrl;
	private VideoCache mVideoCache;
	
	RentavikVideoAdaptor(final Context context, final String viewId) {
		super(context, viewId);
		
		mTag = viewId + " VideoAdaptor";
		
		SdCardWatchingService.startWatching(context);
		// initCache runs before getInstance so that the singleton exists.
		VideoCache.initCache(context);
		mVideoCache = VideoCache.getInstance();
	}
	
	@Override
	protected void checkParameters(Map<String, ?> paramsFromServer)
			throws IllegalArgumentException {
		super.checkParameters(paramsFromServer);
		mVideoUrl = getResponseData().getVideoUrl();
		// Empty strings are rejected as well as null.
		if (mVideoUrl == null || mVideoUrl.length() == 0) {
			throw new IllegalArgumentException("video url can not be null");
		}
	}
	
	/**
	 * no precach view for video
	 * @return always null
	 */
	@Override
	public View precacheAd() {
		return null;
	}
	
	@Override
	public IRentavikAdaptor.RentavikAdType getAdType() {
		return IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE;
	}
	
	@Override
	public String getNetworkName() {
		return NETWORK_NAME;
	}
	
	@Override
	public View getNewAd() {
		boolean precachedFile = false;
		// A non-null result is the cached location; the video then plays from that location and is
		// marked as prepared.
		String cachedVideoUrl = mVideoCache.hasFileInCache(mVideoUrl);
		if (cachedVideoUrl != null) {
			mVideoUrl = cachedVideoUrl;
			precachedFile = true;
		}
		play(precachedFile);
		
		return null;
	}
	
	@Override
	public void precacheInterstitialAd() {
		// Reports success immediately; supports has already started the download.
		getAdaptorListener().didLoad(NETWORK_NAME, true);
	}
	
	@Override
	public void showPrecachedInterstitialAd() {
		// Plays with precached set to true, which relies on supports having switched mVideoUrl to
		// the cached path.
		play(true);
	}
	
	private void play(boolean precached) {
		final IRentavikAdaptorListener adaptorListener = getAdaptorListener();
		// If another video is showing, this request fails as an interstitial instead of waiting.
		if (VideoPlayerActivity.sIsShowingVideoNow)
			adaptorListener
					.failedToLoad(
							NETWORK_NAME,
							true,
							"Can not play video because some video is playing right now. While waiting video is finished continue executing queue...");
		else if (!showActivity(precached))
			adaptorListener.failedToLoad(NETWORK_NAME, true, "");
	}
	
	private VideoPlayerParams createParametersObject(boolean isPrecached) {
		VideoPlayerParams videoPlayerParams = new VideoPlayerParams();
		// Held weakly so the player parameters do not keep the adaptor alive.
		videoPlayerParams.mComponent = new WeakReference<IRentavikAdaptor>(
				this);
		videoPlayerParams.mVideoURL = mVideoUrl;
		videoPlayerParams.mIsPrepared = isPrecached;
		
		ResponseBean.ResponseData responseData = getResponseData();
		// The middle and end callbacks come from the response's cbm and cbe values.
		videoPlayerParams.mMiddleVideoCallback = responseData.getCbm();
		videoPlayerParams.mEndVideoCallback = responseData.getCbe();
		return videoPlayerParams;
	}
	
	private boolean showActivity(boolean isPrecached) {
		VideoPlayerParams videoPlayerParams = createParametersObject(isPrecached);
		// getContext must be an Activity here, or the cast throws ClassCastException.
		return showActivity((Activity) getContext(), mVideoUrl, videoPlayerParams, mTag);
	}
	
	static boolean showActivity(Activity context, String videoUrl, VideoPlayerParams videoPlayerParams, String tag) {
		boolean toReturn = true;
		try {
			// Set before the start so any overlapping play call sees it; reset below if the start
			// fails.
			VideoPlayerActivity.sIsShowingVideoNow = true;
			// The parameters are registered under the video URL before the player starts.
			RentavikVideoPlayerConfiguration.setVideoPlayerParams(videoUrl, videoPlayerParams);
			Intent intent = new Intent(context.getApplicationContext(), VideoPlayerActivity.class);
			intent.putExtra("videoUrl", videoUrl);
			intent.putExtra("hideCloseAfter", 5000);
			// Keeps the player out of the back stack and out of the recents list.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
					.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			VideoPlayerActivity.sIsShowingVideoNow = false;
			if (LOG.isLoggable()) {
				LOG.logError(
						tag,
						"Cannot load Rentavik video player. Did you add "
								+ "VideoPlayerActivity"
								+ " activity to your manifest file?");
			}
			toReturn = false;
		}
		return toReturn;
	}
	
    @Override
    public boolean supports(String action) {
		// An uncached video is cached on precache request and is not supported until it is cached
		String cachedVideoUrl = mVideoCache.hasFileInCache(mVideoUrl);
		// For an uncached video, a precache action starts caching and reports unsupported; any
		// other action is still supported and uses the remote URL.
		if (cachedVideoUrl == null) {
			if (action.equals(IRentavikAdaptor.AdaptorAction.PRECACHE_INTERSTITIAL.getCode())){
				mVideoCache.cacheVideo(mVideoUrl);
				return false;
			}
		} else
			mVideoUrl = cachedVideoUrl;
    	return true;
    }
}
