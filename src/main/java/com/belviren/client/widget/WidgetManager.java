package com.belviren.client.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.belviren.client.safereader.SafeReaderService;

/**
 * Fans SafeReader state out to both widget providers that display it.
 */
public class WidgetManager {

    /**
     * The same ids array goes to both providers. With null, each provider refreshes all of its own
     * instances.
     */
    public static void updateWidgets(Context context, int[] appWidgetIds, boolean safereaderEnabled) {
        SafeReaderWidget.updateWidgets(context, appWidgetIds, safereaderEnabled);
        InCarWidget.updateWidgets(context, appWidgetIds, safereaderEnabled);
    }

    public static void updateAllWidgets(Context context, boolean safereaderEnabled) {
        updateWidgets(context, null, safereaderEnabled);
    }

    static void requestSafeReaderStatus(final Context context, final int[] appWidgetIds) {
        Intent updateIntent = new Intent("com.belviren.client.safereader.ACTION_UPDATE_WIDGETS");
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // Only dynamically registered receivers get this broadcast; manifest-declared receivers
        // are skipped.
        updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        updateIntent.setComponent(new ComponentName(context, SafeReaderService.class));
        context.sendBroadcast(updateIntent);
    }

}
