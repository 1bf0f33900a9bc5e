// Stand-in for the Rentavik ad SDK's video player parameters (com.rentavik.lib.component
// .networkcomponent.rentavik.VideoPlayerParams), which cannot be had.
package com.rentavik.lib.component.networkcomponent.rentavik;

import com.rentavik.lib.component.IRentavikAdaptor;

import java.lang.ref.WeakReference;

final class VideoPlayerParams {
	WeakReference<IRentavikAdaptor> mComponent;
	String mVideoURL;
	boolean mIsPrepared;
	String mMiddleVideoCallback;
	String mEndVideoCallback;
}
