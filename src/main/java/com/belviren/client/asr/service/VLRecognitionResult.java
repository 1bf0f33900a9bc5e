/*
 * Carries one recognized text string from the recognition service to bound clients across process
 * boundaries as a Parcelable, and defines the integer error codes sent to the listener's onError
 * with a lookup from each code to its message string resource. Only mText is written and read, so
 * writeToParcel and the Parcel constructor must stay in matching order.
 */
package com.belviren.client.asr.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.belviren.client.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The recognition results class passed back to clients.
 *
 */
public class VLRecognitionResult implements Parcelable {
	/**
	 * constants that can be given to the VLRecognitionListener onError method.
	 */
	public static final int NETWORK_TIMEOUT = 1;
	public static final int NETWORK_ERROR = 2;
	public static final int AUDIO_ERROR = 3;
	public static final int SERVER_ERROR = 4;
	public static final int CLIENT_ERROR = 5;	
	public static final int SPEECH_TIMEOUT = 6;
	public static final int NO_MATCH = 7;
	public static final int SERVICE_BUSY = 8;
	public static final int AUDIO_TOO_SHORT = 9;
	public static final int TOS_NOT_ACCEPTED = 10;
	public static final int USER_ABORTED = 11;

	/** Maps an error code to the ID for the error message string */
	public static final Map<Integer, Integer> ERROR_IDS = new HashMap<Integer, Integer>();

	static  {
		// Codes 1 through 11 each map to the resource with the same numeric suffix, so a new code
		// needs both a constant and an entry here; a code with no entry makes get return null.
		ERROR_IDS.put(NETWORK_TIMEOUT, R.string.reco_error_1);
		ERROR_IDS.put(NETWORK_ERROR, R.string.reco_error_2);
		ERROR_IDS.put(AUDIO_ERROR, R.string.reco_error_3);
		ERROR_IDS.put(SERVER_ERROR, R.string.reco_error_4);
		ERROR_IDS.put(CLIENT_ERROR, R.string.reco_error_5);
		ERROR_IDS.put(SPEECH_TIMEOUT, R.string.reco_error_6);
		ERROR_IDS.put(NO_MATCH, R.string.reco_error_7);
		ERROR_IDS.put(SERVICE_BUSY, R.string.reco_error_8);
		ERROR_IDS.put(AUDIO_TOO_SHORT, R.string.reco_error_9);
		ERROR_IDS.put(TOS_NOT_ACCEPTED, R.string.reco_error_10);
		ERROR_IDS.put(USER_ABORTED, R.string.reco_error_11);
	}

	/**
	 * VLRecognitionService builds results only from non-empty text, but a result read from a
	 * Parcel holds whatever string was written, including null.
	 */
	public final String mText;

	public static VLRecognitionResult newVLRecognitionResult(String text) {
		return new VLRecognitionResult(text);
	}
	
	private VLRecognitionResult(String text) {
		mText = text;
	}

	/**
	 * Used only by CREATOR to rebuild a result written by writeToParcel; reads must follow the
	 * same order as the writes.
	 */
	private VLRecognitionResult(Parcel lParcel) {
		mText = lParcel.readString();
	}
	
	public static final Parcelable.Creator<VLRecognitionResult> CREATOR = new Parcelable.Creator<VLRecognitionResult>()
	{
		public VLRecognitionResult createFromParcel(Parcel lParcel)
		{
			return new VLRecognitionResult(lParcel);
		}
	
		public VLRecognitionResult[] newArray(int pSize)
		{
			return new VLRecognitionResult[pSize];
		}
	};
	
	public int describeContents()
	{
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	public void writeToParcel(Parcel lDest, int lFlags)
	{
		lDest.writeString(mText);
	}
	
	public String toString()
	{
		return "[text=" + mText + "]";
	}
}
