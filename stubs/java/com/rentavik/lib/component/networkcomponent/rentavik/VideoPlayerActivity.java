// Stand-in for the Rentavik ad SDK's video ad player (com.rentavik.lib.component
// .networkcomponent.rentavik.VideoPlayerActivity), which cannot be had. Nothing starts it.
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;

public class VideoPlayerActivity extends Activity {

	/** Whether a video ad is on screen. */
	static boolean sIsShowingVideoNow = false;
}
