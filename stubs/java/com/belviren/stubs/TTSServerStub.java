package com.belviren.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Stand-in for the TTS server (POST /tts/tts2 on the host of the TTS_HOST_NAME setting; see
 * audio/TTSEngine). Plain: it answers each TTSMessageRequest with the same short audio clip, a
 * 0.3 s beep as 16-bit mono WAV, whatever the text and AudioFormat; a body that is no
 * TTSMessageRequest gets 400. It listens on a free loopback port; point the program at it with
 * getHost().
 */
public class TTSServerStub extends LoopbackServer {
	private static final String PATH = "/tts/tts2";

	private int requestCount = 0;
	private String lastRequest = null;

	private TTSServerStub() throws IOException {
		super(0);
		serve(PATH, this::handle);
	}

	public static TTSServerStub start() throws IOException {
		TTSServerStub stub = new TTSServerStub();
		stub.listen(null);
		return stub;
	}

	public synchronized int getRequestCount() {
		return requestCount;
	}

	/**
	 * The body of the last request, or null before the first.
	 */
	public synchronized String getLastRequest() {
		return lastRequest;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
		synchronized (this) {
			requestCount++;
			lastRequest = body;
		}
		if (!body.contains("<TTSMessageRequest>") || !body.contains("</TTSMessageRequest>")) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		byte[] clip = beep();
		answer(exchange, 200, "audio/wav", clip);
	}

	/**
	 * 0.3 s of 440 Hz at 8 kHz, 16-bit mono PCM in a RIFF/WAVE file.
	 */
	static byte[] beep() {
		int rate = 8000;
		int samples = rate * 3 / 10;
		int dataLen = samples * 2;
		ByteArrayOutputStream wav = new ByteArrayOutputStream(44 + dataLen);
		writeAscii(wav, "RIFF");
		writeLE(wav, 36 + dataLen, 4);
		writeAscii(wav, "WAVE");
		writeAscii(wav, "fmt ");
		writeLE(wav, 16, 4);
		writeLE(wav, 1, 2); // PCM
		writeLE(wav, 1, 2); // mono
		writeLE(wav, rate, 4);
		writeLE(wav, rate * 2, 4);
		writeLE(wav, 2, 2);
		writeLE(wav, 16, 2);
		writeAscii(wav, "data");
		writeLE(wav, dataLen, 4);
		for (int i = 0; i < samples; i++) {
			writeLE(wav, (int) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)), 2);
		}
		return wav.toByteArray();
	}

	private static void writeAscii(ByteArrayOutputStream out, String s) {
		for (int i = 0; i < s.length(); i++) {
			out.write(s.charAt(i));
		}
	}

	private static void writeLE(ByteArrayOutputStream out, int value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write((value >> (8 * i)) & 0xff);
		}
	}
}
