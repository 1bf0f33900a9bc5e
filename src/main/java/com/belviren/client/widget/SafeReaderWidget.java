/*
 * Draws a single-button widget that toggles SafeReader. Tapping the button starts
 * SafeReaderService with the toggle action, and the button image shows the on or off state passed
 * in. onUpdate draws the off image and then sends a status request through WidgetManager.
 * updateWidgets redraws with whatever state a caller passes, either for the given ids or, with
 * null, for every instance of this provider.
 */
package com.belviren.client.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.belviren.client.R;
import com.belviren.client.safereader.SafeReaderService;

public class SafeReaderWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The first draw always shows the off image; the real state only appears after a later
        // updateWidgets call passes true.
        updateWidgets(context, appWidgetIds, false);
        WidgetManager.requestSafeReaderStatus(context, appWidgetIds);
    }

    /**
     * Null ids reach every instance through this provider's ComponentName; a non-null array, even
     * an empty one, limits the update to exactly those ids.
     */
    static void updateWidgets(final Context context, int[] appWidgetIds, boolean safereaderEnabled) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = buildWidgetView(context, safereaderEnabled);
        if ( null == appWidgetIds ) {
            appWidgetManager.updateAppWidget(new ComponentName(context, SafeReaderWidget.class), views);
        } else {
            appWidgetManager.updateAppWidget(appWidgetIds, views);
        }
    }

    private static RemoteViews buildWidgetView(Context context, boolean enabled) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_safereader);

        Intent srIntent = new Intent("com.belviren.client.safereader.ACTION_TOGGLE_SAFEREADER");
        srIntent.setComponent(new ComponentName(context, SafeReaderService.class));
        srIntent.putExtra("com.belviren.client.safereader.EXTRA_QUIET", false);
        srIntent.putExtra("com.belviren.client.safereader.EXTRA_STICKY", true);
        // Same toggle intent as the in-car widget's SafeReader button, but with no feature check:
        // this button is always wired, and its visibility is never changed here.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, srIntent, 0);
        views.setOnClickPendingIntent(R.id.button_sr, pendingIntent);
        views.setImageViewResource(R.id.button_sr, enabled ? R.drawable.car_widget_sr_on : R.drawable.car_widget_sr_off);

        return views;
    }

}
