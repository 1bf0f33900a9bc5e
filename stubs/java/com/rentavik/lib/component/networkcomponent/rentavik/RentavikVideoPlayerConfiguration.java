// Stand-in for the Rentavik ad SDK's video player registry (com.rentavik.lib.component
// .networkcomponent.rentavik.RentavikVideoPlayerConfiguration), which cannot be had.
package com.rentavik.lib.component.networkcomponent.rentavik;

final class RentavikVideoPlayerConfiguration {

	static void setVideoPlayerParams(String videoUrl, VideoPlayerParams params) {
	}
}
