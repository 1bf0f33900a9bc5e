/*
 * Lazily created singleton audio device for Android. It reports a fixed device name and no headset
 * or Bluetooth. It accepts every audio path request without touching the player: routing calls
 * return 0 or true, and the background headset check does nothing.
 */
package com.belviren.client.android.core.audio;

import com.belviren.client.core.audio.AudioDevice;

import javax.microedition.media.Player;

public class AndroidAudioDevice extends AudioDevice{

	private static AndroidAudioDevice s_AudioDevice = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized AndroidAudioDevice getInstance()
	{	
		if (s_AudioDevice == null)	{
			s_AudioDevice = new AndroidAudioDevice();
		}
		
		return s_AudioDevice;
	}
	
	@Override
	public boolean isAudioHeadset() {
		return false;
	}

	@Override
	public boolean isAudioBluetooth() {
		return false;
	}
	
	@Override
	public String getAudioDeviceName(){
		return "Android Mic";
	}

	@Override
	public void startBackgroundHeadsetNameCheck() {
	}

	@Override
	public int setBestAudioPath(Player mediaPlayer, boolean checkFirst) {
		return 0;
	}
		
	@Override
	public int setBestAudioPath(Player mediaPlayer) {
		int audioPath = 0;	

		return audioPath;
	}

	@Override
	public boolean setCurrentAudioPath(Player mediaPlayer) {
		return true;
	}

	@Override
	public boolean setAudioPath(Player mediaPlayer, int audioPath) {
			return true;
	}

}
