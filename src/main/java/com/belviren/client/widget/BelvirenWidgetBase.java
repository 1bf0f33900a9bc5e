/*
 * Draws home-screen widgets whose button set is chosen by a subclass. For every widget id in an
 * update, onUpdate inflates the subclass's layout, wires only the buttons the subclass reports as
 * present, and pushes the result to the widget manager. The record button sends a broadcast to
 * WidgetButtonPressReceiver, the bar button opens BelvirenSearchActivity, and the open button
 * opens HomeActivity with EXTRA_SUPRESS_AUTO_LISTEN set to true.
 */
package com.belviren.client.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.belviren.client.R;
import com.belviren.client.home.HomeActivity;
import com.belviren.client.typedrequests.BelvirenSearchActivity;

public abstract class BelvirenWidgetBase extends AppWidgetProvider {

    /**
     * Each of these flags decides whether onUpdate attaches a click handler to one fixed view id;
     * a false flag leaves that view without a handler.
     */
    protected abstract boolean containsRecordButton();
    protected abstract boolean containsOpenBelvirenButton();
    protected abstract boolean containsBarButton();
    /**
     * Layout resource that onUpdate inflates once for each widget id.
     */
    protected abstract int getDefaultLayout();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        final int N = appWidgetIds.length;

        // Each id gets its own RemoteViews built from scratch, so views built for one id are never
        // reused for the next.
        for (int i=0 ; i<N; i++) {
            final int appWidgetId = appWidgetIds[i];

            int layout = getDefaultLayout();
            RemoteViews views = new RemoteViews(context.getPackageName(), layout);

            if (containsRecordButton()) {
                Intent startServiceIntent = new Intent(context, WidgetButtonPressReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, startServiceIntent, 0);
                views.setOnClickPendingIntent(R.id.belvirenRecordButton, pendingIntent);
            }

            if (containsBarButton()) {
                Intent searchActivityIntent = new Intent(context, BelvirenSearchActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, searchActivityIntent, 0);
                views.setOnClickPendingIntent(R.id.btn_open_search, pendingIntent);
            }

            if (containsOpenBelvirenButton()) {
                Intent open_belviren = new Intent(context, HomeActivity.class);
                open_belviren.putExtra("com.belviren.client.EXTRA_SUPRESS_AUTO_LISTEN", true);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open_belviren, 0);
                views.setOnClickPendingIntent(R.id.open_belviren_button, pendingIntent);
            }

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
