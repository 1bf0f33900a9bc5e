package com.belviren.client.asr.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * What {@link VLRecognitionService} offers the clients that bind to it: start a recognition with a
 * recognizer intent and a listener, stop the recording, cancel, read the last results and the
 * alternatives of a word. A binder interface, so the client may live in another process.
 */
public interface IVLRecognitionService extends IInterface {

	void startListening(Intent recognizerIntent, IVLRecognitionListener listener) throws RemoteException;

	void stopListening() throws RemoteException;

	void cancel() throws RemoteException;

	List<VLRecognitionResult> getRecognitionResults(long recognitionId) throws RemoteException;

	List<String> getNBestAtCursor(String alternate, long cursorPos) throws RemoteException;

	List<String> getNBestForWord(String word) throws RemoteException;

	/** The service's side: the binder onBind returns. */
	public static abstract class Stub extends Binder implements IVLRecognitionService {
		private static final String DESCRIPTOR = "com.belviren.client.asr.service.IVLRecognitionService";

		static final int TRANSACTION_startListening = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_stopListening = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getRecognitionResults = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_getNBestAtCursor = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_getNBestForWord = IBinder.FIRST_CALL_TRANSACTION + 5;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The service itself when it lives in this process, else a proxy that calls it. */
		public static IVLRecognitionService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IVLRecognitionService) {
				return (IVLRecognitionService) local;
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
			if (code < TRANSACTION_startListening || code > TRANSACTION_getNBestForWord) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_startListening:
				Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
				startListening(intent, IVLRecognitionListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			case TRANSACTION_stopListening:
				stopListening();
				reply.writeNoException();
				break;
			case TRANSACTION_cancel:
				cancel();
				reply.writeNoException();
				break;
			case TRANSACTION_getRecognitionResults:
				List<VLRecognitionResult> results = getRecognitionResults(data.readLong());
				reply.writeNoException();
				reply.writeTypedList(results);
				break;
			case TRANSACTION_getNBestAtCursor:
				List<String> atCursor = getNBestAtCursor(data.readString(), data.readLong());
				reply.writeNoException();
				reply.writeStringList(atCursor);
				break;
			default:
				List<String> forWord = getNBestForWord(data.readString());
				reply.writeNoException();
				reply.writeStringList(forWord);
				break;
			}
			return true;
		}

		private static class Proxy implements IVLRecognitionService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			private Parcel start() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			/** Sends one call and returns the reply, its exception read; the caller recycles it. */
			private Parcel call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} catch (RemoteException e) {
					reply.recycle();
					throw e;
				} catch (RuntimeException e) {
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
				return reply;
			}

			public void startListening(Intent recognizerIntent, IVLRecognitionListener listener) throws RemoteException {
				Parcel data = start();
				if (recognizerIntent != null) {
					data.writeInt(1);
					recognizerIntent.writeToParcel(data, 0);
				} else {
					data.writeInt(0);
				}
				data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				call(TRANSACTION_startListening, data).recycle();
			}

			public void stopListening() throws RemoteException {
				call(TRANSACTION_stopListening, start()).recycle();
			}

			public void cancel() throws RemoteException {
				call(TRANSACTION_cancel, start()).recycle();
			}

			public List<VLRecognitionResult> getRecognitionResults(long recognitionId) throws RemoteException {
				Parcel data = start();
				data.writeLong(recognitionId);
				Parcel reply = call(TRANSACTION_getRecognitionResults, data);
				try {
					return reply.createTypedArrayList(VLRecognitionResult.CREATOR);
				} finally {
					reply.recycle();
				}
			}

			public List<String> getNBestAtCursor(String alternate, long cursorPos) throws RemoteException {
				Parcel data = start();
				data.writeString(alternate);
				data.writeLong(cursorPos);
				Parcel reply = call(TRANSACTION_getNBestAtCursor, data);
				try {
					return reply.createStringArrayList();
				} finally {
					reply.recycle();
				}
			}

			public List<String> getNBestForWord(String word) throws RemoteException {
				Parcel data = start();
				data.writeString(word);
				Parcel reply = call(TRANSACTION_getNBestForWord, data);
				try {
					return reply.createStringArrayList();
				} finally {
					reply.recycle();
				}
			}
		}
	}
}
