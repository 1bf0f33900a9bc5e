package com.belviren.client.audio;

/**
 * The audio playback service that AudioPlayerProxy fronts: requests are played one at a time, in
 * the order given, and each request's listener hears how it ended.
 */
public interface IAudioPlaybackService {

	/**
	 * Callbacks around one played request, delivered on the main thread. Every request ends with
	 * exactly one of onRequestDidPlay, onRequestIgnored or onRequestCancelled; onRequestWillPlay
	 * comes first for a request that starts playing. A MultiPartAudioRequest is heard as one
	 * request: it will play with its first part and did play with its last part (see
	 * MultiPartAudioRequest.getLastRequest), and is ignored or cancelled with the part that was due.
	 */
	public interface AudioPlaybackListener {

		/**
		 * Why a request was dropped without playing.
		 */
		public enum ReasonIgnored {
			/** Audio focus was refused, e.g. during a phone call. */
			NO_AUDIO_FOCUS,
			/** The request had nothing to say (empty text). */
			NOTHING_TO_PLAY
		}

		/**
		 * Why a request was ended before it finished.
		 */
		public enum ReasonCanceled {
			/** AudioPlayerProxy.stop() was called. */
			STOPPED,
			/** A request flagged AudioRequest.FLAG_INTERRUPT took its place. */
			INTERRUPTED,
			/** The audio could not be fetched or played. */
			ERROR
		}

		public void onRequestWillPlay(AudioRequest request);

		public void onRequestDidPlay(AudioRequest request);

		public void onRequestIgnored(AudioRequest request, ReasonIgnored reason);

		public void onRequestCancelled(AudioRequest request, ReasonCanceled reason);
	}
}
