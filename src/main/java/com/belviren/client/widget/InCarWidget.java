/*
 * Draws the in-car widget: a home button, a speak button that broadcasts to
 * WidgetButtonPressReceiver, and three optional buttons shown only when the matching
 * ClientConfiguration feature is supported. One view is built per update and pushed either to the
 * listed ids or, when the ids are null, to every instance of this provider. onUpdate draws the
 * SafeReader button as off and then broadcasts a status request; WidgetManager later calls
 * updateWidgets with the state it is given.
 */
package com.belviren.client.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.belviren.client.ClientConfiguration;
import com.belviren.client.R;
import com.belviren.client.car.CarActivity;
import com.belviren.client.home.HomeActivity;
import com.belviren.client.safereader.SafeReaderService;
import com.belviren.client.typedrequests.BelvirenSearchActivity;

public class InCarWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The SafeReader button starts with the off image; it only changes when updateWidgets is
        // called again with true.
        updateWidgets(context, appWidgetIds, false);
        // Runs after the first draw, so the widgets are already visible before any status arrives.
        WidgetManager.requestSafeReaderStatus(context, appWidgetIds);
    }

    /**
     * Package-private entry used by WidgetManager. With null ids, every instance of this provider
     * is updated through its ComponentName; otherwise only the listed ids are updated.
     */
    static void updateWidgets(final Context context, int[] appWidgetIds, boolean safereaderEnabled) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = buildWidgetView(context, safereaderEnabled);
        if ( null == appWidgetIds ) {
            appWidgetManager.updateAppWidget(new ComponentName(context, InCarWidget.class), views);
        } else {
            appWidgetManager.updateAppWidget(appWidgetIds, views);
        }
    }

    /**
     * Builds one RemoteViews with all click handlers. enabled only picks the SafeReader image and
     * has no effect when SafeReader is unsupported.
     */
    private static RemoteViews buildWidgetView(Context context, boolean enabled) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_incar);

        Intent homeIntent = new Intent(context, HomeActivity.class);
        homeIntent.putExtra("com.belviren.client.EXTRA_SUPRESS_AUTO_LISTEN", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, homeIntent, 0);
        views.setOnClickPendingIntent(R.id.button_home, pendingIntent);

        Intent startServiceIntent = new Intent(context, WidgetButtonPressReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(context, 0, startServiceIntent, 0);
        views.setOnClickPendingIntent(R.id.button_speak, pendingIntent);

        // Unsupported features hide their button with GONE rather than leaving it without a
        // handler, so the button takes no space in the row.
        if (ClientConfiguration.IN_CAR.isSupported()) {
            Intent carIntent = new Intent(context, CarActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 0, carIntent, 0);
            views.setOnClickPendingIntent(R.id.button_incar, pendingIntent);
            views.setViewVisibility(R.id.button_incar, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.button_incar, View.GONE);
        }

        if (ClientConfiguration.SAFEREADER.isSupported()) {
            Intent srIntent = new Intent("com.belviren.client.safereader.ACTION_TOGGLE_SAFEREADER");
            // Setting the component makes the intent explicit, so PendingIntent.getService targets
            // SafeReaderService directly while still carrying the toggle action and both extras.
            srIntent.setComponent(new ComponentName(context, SafeReaderService.class));
            srIntent.putExtra("com.belviren.client.safereader.EXTRA_QUIET", false);
            srIntent.putExtra("com.belviren.client.safereader.EXTRA_STICKY", true);
            pendingIntent = PendingIntent.getService(context, 0, srIntent, 0);
            views.setOnClickPendingIntent(R.id.button_sr, pendingIntent);
            views.setImageViewResource(R.id.button_sr, enabled ? R.drawable.car_widget_sr_on : R.drawable.car_widget_sr_off);
            views.setViewVisibility(R.id.button_sr, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.button_sr, View.GONE);
        }

        if (ClientConfiguration.ACTION_BAR.isSupported()) {
            Intent searchActivityIntent = new Intent(context, BelvirenSearchActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 0, searchActivityIntent, 0);
            views.setOnClickPendingIntent(R.id.button_type, pendingIntent);
            views.setViewVisibility(R.id.button_type, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.button_type, View.GONE);
        }

        return views;
    }

}
