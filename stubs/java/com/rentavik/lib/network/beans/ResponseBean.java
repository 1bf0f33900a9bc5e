// Stand-in for the Rentavik ad SDK's ad server response (com.rentavik.lib.network.beans
// .ResponseBean), which cannot be had. The stand-in SDK receives no responses.
package com.rentavik.lib.network.beans;

public class ResponseBean {

	public Integer getWidth() {
		return null;
	}

	public Integer getHeight() {
		return null;
	}

	public static class ResponseData {

		public static class AdType {

			public Integer getWidth() {
				return null;
			}

			public Integer getHeight() {
				return null;
			}
		}

		public AdType getAdType() {
			return null;
		}

		public String getData() {
			return null;
		}

		public Integer getIsInterstital() {
			return null;
		}

		public Integer getInterstitialShowtime() {
			return null;
		}

		public String getVideoUrl() {
			return null;
		}

		/** Callback URL for the middle of a video ad. */
		public String getCbm() {
			return null;
		}

		/** Callback URL for the end of a video ad. */
		public String getCbe() {
			return null;
		}
	}
}
