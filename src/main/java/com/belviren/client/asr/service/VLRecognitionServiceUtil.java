package com.belviren.client.asr.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import java.util.List;

/**
 * The class that gives clients access to the code necessary to
 * interact with the service.
 *
 */
public class VLRecognitionServiceUtil {
	/* Default intent that can be used in a controlled connection of the service */
		public static final Intent sDefaultIntent = new Intent("com.belviren.client.actions.RECOGNIZE");

	/**
	 * There are no instances; this class holds only static members.
	 */
	private VLRecognitionServiceUtil() {}

	public static class Connection implements ServiceConnection {

		 /**
		  * This is null before onServiceConnected and after onServiceDisconnected, so check it
		  * before each call.
		  */
		 public IVLRecognitionService mService;
		 
		 public Connection() { }

		 public synchronized void onServiceConnected(ComponentName name,
                 IBinder boundService) {
             // asInterface returns the local stub for a same-process binder and a proxy otherwise.
             mService = IVLRecognitionService.Stub.asInterface(boundService);
		 }

		 public void onServiceDisconnected(ComponentName name) {
         	mService = null;
		 }
	}

	/**
	 * An empty implementation of the VLRecognitionListener.
	 */
	public static class NullListener extends IVLRecognitionListener.Stub {
		/**
		 * Clients can extend this class and override only the callbacks they need.
		 */
		public void onReadyForSpeech(Bundle params) {}
		public void onBeginningOfSpeech() {}
		public void onRmsChanged(float rmsdB) {}
		public void onBufferReceived(byte[] buffer) {}
		public void onEndOfSpeech() {}
		public void onError(int error) {}
		public void onResults(List<VLRecognitionResult> results, long recognitionId) {}
		public void onStatusMessage(String message) {}
	}
	
}
