package com.belviren.client.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belviren.client.asr.RecognizeActivity;

/**
 * Target of the widgets' speak buttons: starts listening at once, and what the user says is carried
 * out as if spoken on the home screen (the recognizer screen executes the actions rather than
 * handing the words back).
 */
public class WidgetButtonPressReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent listen = new Intent(context, RecognizeActivity.class);
		listen.putExtra("com.belviren.client.actions.RECOGNIZE.execute_action", true);
		// a receiver has no task of its own to start the screen in
		listen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(listen);
	}
}
