package com.belviren.client.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.belviren.client.audio.IAudioPlaybackService.AudioPlaybackListener;
import com.belviren.client.audio.IAudioPlaybackService.AudioPlaybackListener.ReasonCanceled;
import com.belviren.client.audio.IAudioPlaybackService.AudioPlaybackListener.ReasonIgnored;
import com.belviren.client.settings.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The program's audio playback: TTS requests, multipart requests and tones (raw resources) play
 * one at a time in the order asked, with the audio focus held while they play. Tones and the TTS
 * server's audio go through MediaPlayer; with network TTS off (TTSEngine), or where a request
 * allows it after the server failed, the device's TextToSpeech speaks the text.
 *
 * All playback state lives on the main thread: calls from the main thread act at once, calls from
 * other threads are posted to it, and listeners are called on it. init must run first
 * (BelvirenApplication.onCreate).
 */
public class AudioPlayerProxy {

	private static Context s_context;
	private static Handler s_handler;
	private static AudioFocusManager s_focusManager;
	private static final LinkedList<Playback> s_queue = new LinkedList<Playback>();
	private static Playback s_current;
	private static volatile boolean s_bluetooth = false;

	private static TextToSpeech s_tts;
	private static boolean s_ttsReady;
	private static int s_utteranceCount = 0;

	/**
	 * A tone from a raw resource.
	 */
	private static class ToneRequest extends AudioRequest {
		final int resId;

		ToneRequest(int resId) {
			this.resId = resId;
		}
	}

	/**
	 * One request on its way through the queue, and the part of it that plays.
	 */
	private static class Playback {
		final AudioRequest request;
		final AudioPlaybackListener listener;
		final List<AudioRequest> parts = new ArrayList<AudioRequest>();
		int index = 0;
		MediaPlayer player;
		String utteranceId;

		Playback(AudioRequest request, AudioPlaybackListener listener) {
			this.request = request;
			this.listener = listener;
			List<AudioRequest> all = new ArrayList<AudioRequest>();
			if (request instanceof MultiPartAudioRequest) {
				all.addAll(((MultiPartAudioRequest) request).getParts());
			} else if (request != null) {
				all.add(request);
			}
			// Parts with nothing to say are skipped.
			for (AudioRequest part : all) {
				if (!(part instanceof TTSRequest) || ((TTSRequest) part).getText().length() > 0) {
					parts.add(part);
				}
			}
		}

		AudioRequest part() {
			return index < parts.size() ? parts.get(index) : request;
		}
	}

	public static synchronized void init(Context context) {
		Context app = context.getApplicationContext();
		s_context = app != null ? app : context;
		s_handler = new Handler(Looper.getMainLooper());
		s_focusManager = AudioFocusManager.newInstance(s_context);
		s_queue.clear();
		s_current = null;
		s_tts = null;
		s_ttsReady = false;
	}

	/**
	 * Cancels what plays or waits and lets the device's TextToSpeech go.
	 */
	public static void deinit() {
		run(new Runnable() {
			public void run() {
				cancelAll(ReasonCanceled.STOPPED);
				s_focusManager.abandonAudioFocus();
				if (s_tts != null) {
					s_tts.shutdown();
					s_tts = null;
					s_ttsReady = false;
				}
			}
		});
	}

	public static void play(AudioRequest request) {
		play(request, null);
	}

	public static void play(final AudioRequest request, final AudioPlaybackListener listener) {
		run(new Runnable() {
			public void run() {
				if (request.hasFlag(AudioRequest.FLAG_INTERRUPT)) {
					cancelAll(ReasonCanceled.INTERRUPTED);
				}
				s_queue.add(new Playback(request, listener));
				next();
			}
		});
	}

	public static void playTone(int rawResId) {
		playTone(rawResId, null);
	}

	public static void playTone(int rawResId, AudioPlaybackListener listener) {
		play(new ToneRequest(rawResId), listener);
	}

	/**
	 * Cancels what plays and everything queued; their listeners hear ReasonCanceled.STOPPED.
	 */
	public static void stop() {
		run(new Runnable() {
			public void run() {
				cancelAll(ReasonCanceled.STOPPED);
				s_focusManager.abandonAudioFocus();
			}
		});
	}

	/**
	 * Set while the Bluetooth headset's audio link (SCO) is on: the audio started from then on goes
	 * to the voice call stream, which the headset carries.
	 */
	public static void usingBluetooth(boolean on) {
		s_bluetooth = on;
	}

	private static void run(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			s_handler.post(r);
		}
	}

	private static int stream() {
		return s_bluetooth ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
	}

	private static void next() {
		if (s_current != null) {
			return;
		}
		Playback p = s_queue.poll();
		if (p == null) {
			s_focusManager.abandonAudioFocus();
			return;
		}
		if (p.parts.isEmpty()) {
			ignored(p, ReasonIgnored.NOTHING_TO_PLAY);
			return;
		}
		if (!p.request.hasFlag(AudioRequest.FLAG_BACKGROUND)
				&& !s_focusManager.requestAudioFocus(stream(), p.request.audioFocusType)) {
			ignored(p, ReasonIgnored.NO_AUDIO_FOCUS);
			return;
		}
		s_current = p;
		if (p.listener != null) {
			p.listener.onRequestWillPlay(p.part());
		}
		if (s_current == p) {
			playPart(p);
		}
	}

	private static void ignored(Playback p, ReasonIgnored reason) {
		if (p.listener != null) {
			p.listener.onRequestIgnored(p.part(), reason);
		}
		next();
	}

	private static void playPart(final Playback p) {
		AudioRequest part = p.part();
		p.utteranceId = null;
		if (part instanceof ToneRequest) {
			MediaPlayer player = null;
			try {
				player = MediaPlayer.create(s_context, ((ToneRequest) part).resId, attributes(),
						AudioManager.AUDIO_SESSION_ID_GENERATE);
			} catch (RuntimeException e) {
				// handled as failed below
			}
			if (player == null) {
				failed(p);
			} else {
				start(p, player);
			}
		} else if (part instanceof TTSRequest) {
			final TTSRequest tts = (TTSRequest) part;
			if (TTSEngine.useNetworkTTS()) {
				new Thread("TTSFetch") {
					@Override
					public void run() {
						final byte[] audio = TTSEngine.getAudio(s_context, tts);
						s_handler.post(new Runnable() {
							public void run() {
								fetched(p, tts, audio);
							}
						});
					}
				}.start();
			} else {
				speak(p, tts);
			}
		} else {
			failed(p);
		}
	}

	private static void fetched(Playback p, TTSRequest tts, byte[] audio) {
		if (s_current != p || p.part() != tts) {
			return; // stopped meanwhile
		}
		if (audio != null) {
			MediaPlayer player = new MediaPlayer();
			try {
				player.setAudioAttributes(attributes());
				player.setDataSource(new AudioBytes(audio));
				player.prepare();
			} catch (IOException e) {
				player.release();
				failed(p);
				return;
			} catch (RuntimeException e) {
				player.release();
				failed(p);
				return;
			}
			start(p, player);
		} else if (tts.allowLocalTTS) {
			speak(p, tts);
		} else {
			failed(p);
		}
	}

	private static AudioAttributes attributes() {
		return new AudioAttributes.Builder().setLegacyStreamType(stream()).build();
	}

	private static void start(final Playback p, MediaPlayer player) {
		p.player = player;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (p.player == mp) {
					partDone(p);
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (p.player == mp) {
					failed(p);
				}
				return true;
			}
		});
		player.start();
	}

	private static void release(Playback p) {
		if (p.player != null) {
			p.player.release();
			p.player = null;
		}
		if (p.utteranceId != null) {
			p.utteranceId = null;
			if (s_tts != null) {
				s_tts.stop();
			}
		}
	}

	private static void partDone(Playback p) {
		if (s_current != p) {
			return;
		}
		release(p);
		if (p.index + 1 < p.parts.size()) {
			p.index++;
			playPart(p);
			return;
		}
		s_current = null;
		if (p.listener != null) {
			p.listener.onRequestDidPlay(p.part());
		}
		next();
	}

	private static void failed(Playback p) {
		if (s_current != p) {
			return;
		}
		release(p);
		s_current = null;
		if (p.listener != null) {
			p.listener.onRequestCancelled(p.part(), ReasonCanceled.ERROR);
		}
		next();
	}

	private static void cancelAll(ReasonCanceled reason) {
		List<Playback> cancelled = new ArrayList<Playback>();
		if (s_current != null) {
			release(s_current);
			cancelled.add(s_current);
			s_current = null;
		}
		cancelled.addAll(s_queue);
		s_queue.clear();
		for (Playback p : cancelled) {
			if (p.listener != null) {
				p.listener.onRequestCancelled(p.part(), reason);
			}
		}
	}

	/**
	 * The device's TextToSpeech speaks the text; it is made on first use and speaks once its
	 * engine reports ready.
	 */
	private static void speak(Playback p, TTSRequest tts) {
		p.utteranceId = "tts" + (++s_utteranceCount);
		if (s_tts == null) {
			s_ttsReady = false;
			s_tts = new TextToSpeech(s_context, new TextToSpeech.OnInitListener() {
				public void onInit(final int status) {
					run(new Runnable() {
						public void run() {
							ttsInit(status);
						}
					});
				}
			});
			s_tts.setOnUtteranceProgressListener(new UtteranceListener());
		}
		if (s_ttsReady) {
			speakNow(p);
		}
	}

	private static void ttsInit(int status) {
		if (s_tts == null) {
			return;
		}
		if (status == TextToSpeech.SUCCESS) {
			s_ttsReady = true;
			s_tts.setLanguage(Locale.forLanguageTag(Settings.getLanguage()));
			if (s_current != null && s_current.utteranceId != null) {
				speakNow(s_current);
			}
		} else {
			s_tts.shutdown();
			s_tts = null;
			if (s_current != null && s_current.utteranceId != null) {
				s_current.utteranceId = null;
				failed(s_current);
			}
		}
	}

	private static void speakNow(Playback p) {
		Bundle params = new Bundle();
		params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, stream());
		String text = ((TTSRequest) p.part()).getText();
		if (s_tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, p.utteranceId) != TextToSpeech.SUCCESS) {
			p.utteranceId = null;
			failed(p);
		}
	}

	/**
	 * Utterance events come on the engine's thread; they count only for the utterance that is
	 * still playing.
	 */
	private static class UtteranceListener extends UtteranceProgressListener {
		@Override
		public void onStart(String utteranceId) {
		}

		@Override
		public void onDone(final String utteranceId) {
			run(new Runnable() {
				public void run() {
					if (s_current != null && utteranceId.equals(s_current.utteranceId)) {
						s_current.utteranceId = null;
						partDone(s_current);
					}
				}
			});
		}

		@Override
		public void onError(final String utteranceId) {
			run(new Runnable() {
				public void run() {
					if (s_current != null && utteranceId.equals(s_current.utteranceId)) {
						s_current.utteranceId = null;
						failed(s_current);
					}
				}
			});
		}
	}

	/**
	 * The TTS server's audio handed to MediaPlayer from memory.
	 */
	private static class AudioBytes extends MediaDataSource {
		private final byte[] audio;

		AudioBytes(byte[] audio) {
			this.audio = audio;
		}

		@Override
		public int readAt(long position, byte[] buffer, int offset, int size) {
			if (position >= audio.length) {
				return -1;
			}
			int n = (int) Math.min(size, audio.length - position);
			System.arraycopy(audio, (int) position, buffer, offset, n);
			return n;
		}

		@Override
		public long getSize() {
			return audio.length;
		}

		@Override
		public void close() {
		}
	}
}
