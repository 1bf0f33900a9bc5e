/*
 * Exposes a native Speex encoder to Java; init loads the ogg, speex and SpeexJNI libraries, which
 * must precede any Initialize or Encode call.
 */
package com.belviren.client.android.core.audio;

public class SpeexJNI {

	public static void init() {
		System.loadLibrary("ogg");
		System.loadLibrary("speex");
		System.loadLibrary("SpeexJNI");
	}
	
	public native int Initialize(int enc_option, int frame_size, int VbrOpt, int vbr_quality, int nframes, float Quality, float VBRQuality, float AgcIn, float DTXLevel);

	public native int Encode(short[] pcmFrames, byte[] speexFrames, int frameSize, int nframes);

}
