package com.belviren.client.util;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.LinkedList;

/**
 * Client side of a local service: requests are given as messages, which wait until the service
 * is bound and then reach handleMessage on the main thread, in order, with the service's binder
 * as the service interface I.
 */
public abstract class ServiceProxyBase<I, S extends Service> {
	private static final String TAG = "ServiceProxyBase";

	protected Context context;

	private final Handler m_handler;
	private final LinkedList<Message> m_pending = new LinkedList<Message>();
	private I m_service;
	private boolean m_binding;

	private final ServiceConnection m_connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			synchronized (ServiceProxyBase.this) {
				m_service = getInterfaceClass().cast(binder);
				m_binding = false;
				while (!m_pending.isEmpty()) {
					dispatch(m_pending.removeFirst());
				}
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			synchronized (ServiceProxyBase.this) {
				m_service = null;
			}
		}
	};

	protected ServiceProxyBase(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		m_handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				I service;
				synchronized (ServiceProxyBase.this) {
					service = m_service;
				}
				if (service != null) {
					ServiceProxyBase.this.handleMessage(msg, service);
				} else {
					Log.w(TAG, "service gone, dropped " + getMessageName(msg));
				}
			}
		};
	}

	/** The interface the service's binder implements. */
	protected abstract Class<I> getInterfaceClass();

	protected abstract Class<S> getServiceClass();

	/** A name for the message, for the log. */
	protected abstract String getMessageName(Message msg);

	/** Carries out the message on the service; runs on the main thread. */
	protected abstract void handleMessage(Message msg, I service);

	protected void execute(int what) {
		execute(what, 0, 0, null);
	}

	protected void execute(int what, Object obj) {
		execute(what, 0, 0, obj);
	}

	protected synchronized void execute(int what, int arg1, int arg2, Object obj) {
		Message msg = Message.obtain(null, what, arg1, arg2, obj);
		Log.d(TAG, "execute " + getMessageName(msg));
		if (m_service != null) {
			dispatch(msg);
			return;
		}
		m_pending.addLast(msg);
		if (!m_binding) {
			m_binding = context.bindService(new Intent(context, getServiceClass()), m_connection, Context.BIND_AUTO_CREATE);
			if (!m_binding) {
				Log.e(TAG, "cannot bind " + getServiceClass().getName());
				m_pending.clear();
			}
		}
	}

	private void dispatch(Message msg) {
		m_handler.sendMessage(msg);
	}

	/** Unbinds from the service; requests not yet carried out are dropped. */
	public synchronized void release() {
		m_pending.clear();
		m_handler.removeCallbacksAndMessages(null);
		if (m_service != null || m_binding) {
			context.unbindService(m_connection);
		}
		m_service = null;
		m_binding = false;
	}
}
