package com.belviren.client.audio;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The TTS server's audio for cacheable requests, kept in files under the cache directory. An
 * entry is named by a hash of the TTS request sent for it, so a changed text, language or voice
 * makes a new entry.
 */
public class TTSCache {
	private static final String DIR = "tts";

	private static File dir(Context context) {
		return new File(context.getCacheDir(), DIR);
	}

	private static File file(Context context, String ttsRequest) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(ttsRequest.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : hash) {
				name.append(String.format("%02x", b & 0xff));
			}
			return new File(dir(context), name + ".audio");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The cached audio for the TTS request, or null.
	 */
	static byte[] get(Context context, String ttsRequest) {
		File f = file(context, ttsRequest);
		if (!f.isFile()) {
			return null;
		}
		byte[] audio = new byte[(int) f.length()];
		try {
			FileInputStream in = new FileInputStream(f);
			try {
				int off = 0;
				while (off < audio.length) {
					int n = in.read(audio, off, audio.length - off);
					if (n < 0) {
						return null;
					}
					off += n;
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
		return audio;
	}

	/**
	 * Stores the audio through a temporary file renamed into place, so that caching workers and
	 * playback never read half an entry.
	 */
	static void put(Context context, String ttsRequest, byte[] audio) {
		File d = dir(context);
		d.mkdirs();
		try {
			File tmp = File.createTempFile("entry", ".tmp", d);
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write(audio);
			} finally {
				out.close();
			}
			if (!tmp.renameTo(file(context, ttsRequest))) {
				tmp.delete();
			}
		} catch (IOException e) {
			// not cached; the audio is fetched again next time
		}
	}

	/**
	 * Deletes every cached entry.
	 * @param now true deletes on the calling thread, for callers that exit right after (the reset
	 *        menu); false leaves the work to a background thread
	 */
	public static void purgeCache(final Context context, boolean now) {
		Runnable purge = new Runnable() {
			public void run() {
				File[] files = dir(context).listFiles();
				if (files != null) {
					for (File f : files) {
						f.delete();
					}
				}
			}
		};
		if (now) {
			purge.run();
		} else {
			new Thread(purge, "TTSCachePurge").start();
		}
	}
}
