/*
 * Shows a checkbox that turns SafeReader on and off and keeps it matched to the SafeReader state
 * reported by broadcasts. Both init and onItemShown run initControls, which registers the receiver
 * once, attaches the start/stop listener and requests a status broadcast. Incoming broadcasts
 * update the checkbox through updateSafeReaderView, and the receiver is unregistered when the view
 * is detached.
 */
package com.belviren.client.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belviren.client.R;
import com.belviren.client.safereader.SafeReaderProxy;

public class SafeReaderInfoView extends ActionItemInfoView {

	private BroadcastReceiver safeReaderListener = null;

	public SafeReaderInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
	public void init(ActionItem item) {
		super.init(item);

		initControls(this);
	}
    
	@Override
    public void onItemShown() {
        initControls(this);
    }

	@Override
	protected void onDetachedFromWindow() {
		unregisterSafeReaderListener(this);
		super.onDetachedFromWindow();
	}

	private void unregisterSafeReaderListener(ViewGroup group) {

		if (safeReaderListener != null) {
			// Clearing the field allows a later initControls to register a new receiver.
			group.getContext().unregisterReceiver(safeReaderListener);
			safeReaderListener = null;
		}
	}

	private void registerSafeReaderListener(ViewGroup group) {
		// The null check makes repeated initControls calls register only one receiver.
		if (safeReaderListener == null) {
			IntentFilter f = new IntentFilter();
			f.addAction("com.belviren.client.safereader.NOTIFY_SAFEREADER_OFF");
			f.addAction("com.belviren.client.safereader.NOTIFY_SAFEREADER_ON");
			f.addAction("com.belviren.client.safereader.NOTIFY_SAFEREADER_STATUS");

			safeReaderListener = new SafeReaderListener(group);

			group.getContext().registerReceiver(safeReaderListener, new IntentFilter(f));
		}
	}

	private void initControls(ViewGroup group) {

		registerSafeReaderListener(group);

		CheckBox cb = ((CheckBox) group.findViewById(R.id.checkbox));
		// Removes any click listener so user toggles go only through the checked-change listener
		// set next.
		cb.setOnClickListener(null);
		setOnCheckedChangeListener(cb);

		SafeReaderProxy.requestStatus();
	}

	private void setOnCheckedChangeListener(CheckBox cb) {
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SafeReaderProxy.start(true, true);
				} else {
					SafeReaderProxy.stop(true, true);
				}
			}
		});
	}

	private void setNullOnCheckedChangeListener(CheckBox cb) {
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// NOOP
			}
		});
	}

	private void updateSafeReaderView(boolean isSafeReaderOn, ViewGroup group) {
		CheckBox cb = ((CheckBox) group.findViewById(R.id.checkbox));
		// The no-op listener is swapped in while setChecked runs so a broadcast-driven update does
		// not call start or stop back on SafeReaderProxy; the real listener is restored
		// afterwards.
		setNullOnCheckedChangeListener(cb);
		cb.setChecked(isSafeReaderOn);
		setOnCheckedChangeListener(cb);
		cb.setText(isSafeReaderOn ? R.string.safereader_is_on : R.string.safereader_is_off);
	}

	private class SafeReaderListener extends BroadcastReceiver {

		/**
		 * The view group whose checkbox this receiver updates, captured at registration.
		 */
		ViewGroup group;

		public SafeReaderListener(ViewGroup group) {
			this.group = group;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.belviren.client.safereader.NOTIFY_SAFEREADER_OFF")) {
				updateSafeReaderView(false, group);
			} else if (action.equals("com.belviren.client.safereader.NOTIFY_SAFEREADER_ON")) {
				updateSafeReaderView(true, group);
			} else if (action.equals("com.belviren.client.safereader.NOTIFY_SAFEREADER_STATUS")) {
				// A status broadcast without the extra counts as off.
				boolean isSafeReaderOn = intent.getBooleanExtra("com.belviren.client.safereader.EXTRA_SAFEREADER_ON", false);
				updateSafeReaderView(isSafeReaderOn, group);
			}
		}
	}
}
