package com.belviren.client.asr.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The callbacks a client of {@link IVLRecognitionService} receives during a recognition: the
 * progress of the recording, an error code of {@link VLRecognitionResult}, or the results. A
 * binder interface, so the client may live in another process.
 */
public interface IVLRecognitionListener extends IInterface {

	void onReadyForSpeech(Bundle params) throws RemoteException;

	void onBeginningOfSpeech() throws RemoteException;

	void onRmsChanged(float rmsdB) throws RemoteException;

	void onBufferReceived(byte[] buffer) throws RemoteException;

	void onEndOfSpeech() throws RemoteException;

	void onError(int error) throws RemoteException;

	void onResults(List<VLRecognitionResult> results, long recognitionId) throws RemoteException;

	void onStatusMessage(String message) throws RemoteException;

	/** The client's side: extend it and pass it to startListening. */
	public static abstract class Stub extends Binder implements IVLRecognitionListener {
		private static final String DESCRIPTOR = "com.belviren.client.asr.service.IVLRecognitionListener";

		static final int TRANSACTION_onReadyForSpeech = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_onBeginningOfSpeech = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onRmsChanged = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_onBufferReceived = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_onEndOfSpeech = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_onResults = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_onStatusMessage = IBinder.FIRST_CALL_TRANSACTION + 7;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The listener itself when it lives in this process, else a proxy that calls it. */
		public static IVLRecognitionListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IVLRecognitionListener) {
				return (IVLRecognitionListener) local;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code < TRANSACTION_onReadyForSpeech || code > TRANSACTION_onStatusMessage) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_onReadyForSpeech:
				onReadyForSpeech(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
				break;
			case TRANSACTION_onBeginningOfSpeech:
				onBeginningOfSpeech();
				break;
			case TRANSACTION_onRmsChanged:
				onRmsChanged(data.readFloat());
				break;
			case TRANSACTION_onBufferReceived:
				onBufferReceived(data.createByteArray());
				break;
			case TRANSACTION_onEndOfSpeech:
				onEndOfSpeech();
				break;
			case TRANSACTION_onError:
				onError(data.readInt());
				break;
			case TRANSACTION_onResults:
				onResults(data.createTypedArrayList(VLRecognitionResult.CREATOR), data.readLong());
				break;
			default:
				onStatusMessage(data.readString());
				break;
			}
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements IVLRecognitionListener {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			/** Sends one call: the interface token, then what write puts in. */
			private void call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			private Parcel start() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			public void onReadyForSpeech(Bundle params) throws RemoteException {
				Parcel data = start();
				if (params != null) {
					data.writeInt(1);
					params.writeToParcel(data, 0);
				} else {
					data.writeInt(0);
				}
				call(TRANSACTION_onReadyForSpeech, data);
			}

			public void onBeginningOfSpeech() throws RemoteException {
				call(TRANSACTION_onBeginningOfSpeech, start());
			}

			public void onRmsChanged(float rmsdB) throws RemoteException {
				Parcel data = start();
				data.writeFloat(rmsdB);
				call(TRANSACTION_onRmsChanged, data);
			}

			public void onBufferReceived(byte[] buffer) throws RemoteException {
				Parcel data = start();
				data.writeByteArray(buffer);
				call(TRANSACTION_onBufferReceived, data);
			}

			public void onEndOfSpeech() throws RemoteException {
				call(TRANSACTION_onEndOfSpeech, start());
			}

			public void onError(int error) throws RemoteException {
				Parcel data = start();
				data.writeInt(error);
				call(TRANSACTION_onError, data);
			}

			public void onResults(List<VLRecognitionResult> results, long recognitionId) throws RemoteException {
				Parcel data = start();
				data.writeTypedList(results);
				data.writeLong(recognitionId);
				call(TRANSACTION_onResults, data);
			}

			public void onStatusMessage(String message) throws RemoteException {
				Parcel data = start();
				data.writeString(message);
				call(TRANSACTION_onStatusMessage, data);
			}
		}
	}
}
