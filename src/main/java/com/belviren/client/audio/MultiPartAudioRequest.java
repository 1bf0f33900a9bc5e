package com.belviren.client.audio;

import java.util.ArrayList;
import java.util.List;

/**
 * Several requests played back to back as one, e.g. "Calling" and then the contact's name.
 * Listeners hear it as one request (see IAudioPlaybackService.AudioPlaybackListener).
 */
public class MultiPartAudioRequest extends AudioRequest {
	private final AudioRequest[] parts;

	private MultiPartAudioRequest(AudioRequest[] parts) {
		this.parts = parts;
	}

	/**
	 * The parts play in the order given; a part may itself be a MultiPartAudioRequest.
	 */
	public static MultiPartAudioRequest getMultipartRequest(AudioRequest... parts) {
		return new MultiPartAudioRequest(parts.clone());
	}

	/**
	 * The part that plays last, which a listener's onRequestDidPlay receives when the whole request
	 * has played; null for a request without parts.
	 */
	public AudioRequest getLastRequest() {
		List<AudioRequest> all = getParts();
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	/**
	 * The single requests in playing order, nested multipart requests opened up.
	 */
	List<AudioRequest> getParts() {
		List<AudioRequest> all = new ArrayList<AudioRequest>();
		for (AudioRequest part : parts) {
			if (part instanceof MultiPartAudioRequest) {
				all.addAll(((MultiPartAudioRequest) part).getParts());
			} else if (part != null) {
				all.add(part);
			}
		}
		return all;
	}
}
