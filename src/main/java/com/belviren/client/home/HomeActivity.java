package com.belviren.client.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belviren.client.R;
import com.belviren.client.car.CarActivity;
import com.belviren.client.iux.IUXManager;
import com.belviren.client.safereader.SafeReaderProxy;
import com.belviren.client.scroller.ScrollableContainer;
import com.belviren.client.settings.Settings;
import com.belviren.client.ui.RelativeLayout;
import com.belviren.client.ui.VLActivity;
import com.belviren.client.userlogging.UserLoggingEngine;

/**
 * The launcher: the examples of what can be said, a button that listens, and buttons for in-car
 * mode and SafeReader. On the first run, after the terms are accepted, a guide of popups
 * (IUXPopupWindow) walks through the screen once.
 */
public class HomeActivity extends VLActivity implements HomeExamplesView.ActionItemClickListener,
		IUXPopupWindow.IUXPopupDelegate {

	public static final String EXTRA_SUPRESS_AUTO_LISTEN = "com.belviren.client.EXTRA_SUPRESS_AUTO_LISTEN";

	/** Sent by the recognition services, which open this screen only for the terms. */
	public static final String EXTRA_EXIT_AFTER_TOS = "com.belviren.client.EXTRA_EXIT_AFTER_TOS";

	View buttonContainer;
	HomeExamplesView itemExamplesView;
	View incarBtn;
	private Button safeReaderBtn;
	private View speakBtn;
	private BroadcastReceiver safeReaderListener;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.home_activity);
		setParentContainer((RelativeLayout) findViewById(R.id.parent_container));

		buttonContainer = findViewById(R.id.button_container);
		speakBtn = findViewById(R.id.btn_speak_mic);
		speakBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startListening();
			}
		});
		incarBtn = findViewById(R.id.btn_incar);
		incarBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, CarActivity.class));
			}
		});
		// Holding the microphone and then the in-car button adds the developer items to the menu.
		speakBtn.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				firstDebugClick = true;
				return true;
			}
		});
		incarBtn.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (!firstDebugClick) {
					return false;
				}
				firstDebugClick = false;
				addDebugMenu(true);
				invalidateOptionsMenu();
				return true;
			}
		});
		safeReaderBtn = (Button) findViewById(R.id.btn_safereader);
		safeReaderBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Settings.isSafeReaderEnabled()) {
					SafeReaderProxy.stop(true, true);
				} else {
					SafeReaderProxy.start(true, true);
				}
			}
		});
		showSafeReaderState(Settings.isSafeReaderEnabled());
		safeReaderListener = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				showSafeReaderState("com.belviren.client.safereader.NOTIFY_SAFEREADER_ON".equals(action)
						|| intent.getBooleanExtra("com.belviren.client.safereader.EXTRA_SAFEREADER_ON", false));
			}
		};
		IntentFilter f = new IntentFilter();
		f.addAction("com.belviren.client.safereader.NOTIFY_SAFEREADER_OFF");
		f.addAction("com.belviren.client.safereader.NOTIFY_SAFEREADER_ON");
		f.addAction("com.belviren.client.safereader.NOTIFY_SAFEREADER_STATUS");
		registerReceiver(safeReaderListener, f);

		ScrollableContainer scroller = (ScrollableContainer) findViewById(R.id.scroll_container);
		itemExamplesView = (HomeExamplesView) findViewById(R.id.scroll_item_examples);
		scroller.init();
		itemExamplesView.populateExamples(this, true);

		UserLoggingEngine.getInstance().landingPageViewed("home");
		if (IUXManager.isTOSAccepted() && !IUXManager.isIUXComplete()) {
			startIUX();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(safeReaderListener);
		super.onDestroy();
	}

	private void showSafeReaderState(boolean on) {
		safeReaderBtn.setBackgroundResource(on ? R.drawable.home_sr_on_button : R.drawable.home_sr_off_button);
	}

	/** Starts the guide; opened only for the terms, the screen closes, back to the app that asked. */
	@Override
	protected void onTOSAccepted() {
		if (getIntent().getBooleanExtra(EXTRA_EXIT_AFTER_TOS, false)) {
			finish();
		} else {
			startIUX();
		}
	}

	/** The guide starts once the screen has been laid out, as its popups sit over its views. */
	private void startIUX() {
		getParentContainer().post(new Runnable() {
			public void run() {
				if (!isFinishing()) {
					onIUXProgress(IUXPopupWindow.Type.TypeIntro);
				}
			}
		});
	}

	public void onIUXProgress(IUXPopupWindow.Type nextType) {
		new IUXPopupWindow(this, nextType, this).show();
	}

	public void onIUXFinished() {
		IUXManager.setIUXComplete(true);
	}

	public void onIUXSkipped() {
		IUXManager.setIUXComplete(true);
	}

	/** Opens the item's own screen, or else shows its examples in full. */
	public void onActionClicked(ActionItem item) {
		if (item.hasLandingScreen()) {
			startActivity(item.getIntent(this));
		} else {
			onActionDetailsClicked(item);
		}
	}

	public boolean onActionDetailsClicked(ActionItem item) {
		ActionItemInfoView view = ActionItemInfoView.createForActionItem(this, item, this);
		new android.app.AlertDialog.Builder(this).setTitle(item.getName(getResources())).setView(view)
				.setPositiveButton(R.string.ok, null).show();
		return true;
	}

	/** Listens at once when opened, if the user ticked "tap to listen" and the caller allows it. */
	@Override
	protected boolean supportsAutoListen(Intent intent) {
		return Settings.getBoolean("home_auto_listen", false)
				&& !intent.getBooleanExtra(EXTRA_SUPRESS_AUTO_LISTEN, false);
	}

	@Override
	protected String getRecognitionSource() {
		return "HomeActivity";
	}

	@Override
	protected View getStartListeningButton() {
		return speakBtn;
	}

	@Override
	protected View viewToHideDuringRecognition() {
		return buttonContainer;
	}
}
