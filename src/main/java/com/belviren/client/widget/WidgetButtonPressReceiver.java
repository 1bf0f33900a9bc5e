package com.belviren.client.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belviren.client.home.HomeActivity;

/**
 * Target of the widgets' speak button. Opens the home screen without
 * EXTRA_SUPRESS_AUTO_LISTEN, so it starts listening at once (the widgets' open buttons set that
 * extra to just show the screen).
 */
public class WidgetButtonPressReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent homeIntent = new Intent(context, HomeActivity.class);
        // a receiver has no task of its own
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(homeIntent);
    }
}
