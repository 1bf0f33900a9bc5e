/*
 * Android audio player in which each override throws UnsupportedOperationException. Playing
 * streams or sounds, stopping playback and updating volume preferences all throw. Because it is a
 * SettingChangeListener, any setting change delivered to it also throws inside the code that sends
 * the notification.
 */
package com.belviren.client.android.core.audio;

import com.belviren.client.core.audio.AudioCallback;
import com.belviren.client.core.audio.AudioPlayer;
import com.belviren.client.core.settings.Setting;
import com.belviren.client.core.settings.SettingChangeListener;

/**
 * Android audio player; none of its operations are supported yet.
 */
public class AndroidAudioPlayer extends AudioPlayer implements SettingChangeListener
{

	@Override
	public void updateVolumePreferences()
	{
		throw new UnsupportedOperationException("Not supported yet.");		
	}
	
	/**
	 * Throws before reading any argument, so the callback is never invoked and the stream is never
	 * read.
	 */
	@Override
	public void playAudio(byte[] stream, int pos, int size, boolean useHeadset, AudioCallback callback, int audioTag)
	{
		throw new UnsupportedOperationException("Not supported yet.");		
	}
	
	@Override
	public void playSound(int soundID, AudioCallback callback)
	{
		
		throw new UnsupportedOperationException("Not supported yet.");		
	}
	
	@Override
	public void playSound(int soundID)
	{
		throw new UnsupportedOperationException("Not supported yet.");		
	}
	
	@Override
	public void stopPlayback()
	{
		throw new UnsupportedOperationException("Not supported yet.");		
	}

	
	@Override
	public void onSettingChanged(String key, Setting setting) {
		throw new UnsupportedOperationException("Not supported yet.");
		
	}
	
}
