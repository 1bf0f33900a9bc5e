package com.belviren.client.core.audio;

import com.belviren.client.core.common.SharedInstanceManager;

import javax.microedition.media.Player;

public abstract class AudioDevice {
	
	/**
	 * The instance comes from SharedInstanceManager, so the concrete subclass is chosen there and
	 * not by this class.
	 */
	public static synchronized AudioDevice getInstanceShared() {
		return SharedInstanceManager.getInstance().audioDeviceSharedInstance_get();
	} 
	
	/**
	 * Gets the name of the device used as best judgement of where the audio should be routed.
	 * May be empty string and should never be null.
	 * @return the name of the audio device that is the best judgement. Should never return null
	 */
	public abstract String getAudioDeviceName();
	
	/**
	 * Calculate which audio path should be used
	 * @param  player player associated with this audio
	 */
	public abstract int setBestAudioPath(Player player);
	
	/**
	 * Calculate which audio path should be used
	 * @param  player player associated with this audio
	 * @param  important - if audio is important
	 */
	public abstract int setBestAudioPath(Player player, boolean important);
	
	
	/**
	 * Sets the audio device according to the passed in path
	 * @param  player player associated with this audio
	 * @param  whichRoute  - where the routing will go to
	 */
	public abstract boolean setAudioPath(Player player, int whichRoute);
	
	/**
	 * Sets the current audio path
	 * @param  player player associated with this audio
	 * @return boolean, true if successful, false otherwise
	 */
	public abstract boolean setCurrentAudioPath(Player player);
	/**
	 * These routing queries decide padAudioWithSilenceIfBT below.
	 */
	public abstract boolean isAudioHeadset();
	public abstract boolean isAudioBluetooth();
	public abstract void startBackgroundHeadsetNameCheck();	
	
	/**
	 * The padding added to AMR audio in BT mode. 
	 */
	public static final int BT_AMR_PADDING_MILLIS = 1200;
		
	/**
	 * Pads the audio array with silence if BT, otherwise returns the same array
	 */
	public byte[] padAudioWithSilenceIfBT(byte[] audio, int off, int len) {
		// Only Bluetooth routing pads, adding 1200 ms of silence. Otherwise the same array comes
		// back and off and len are not applied, so the caller must still respect them.
		return isAudioBluetooth() ? AMRUtil.addPaddingToAMR(audio, off, len, BT_AMR_PADDING_MILLIS) : audio;
	}

}
