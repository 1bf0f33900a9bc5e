/*
 * Routes SafeReader state to both widget kinds and asks for that state. updateWidgets filters the
 * given ids per provider with idsOf and hands each provider its own share. requestSafeReaderStatus
 * broadcasts the ids within this package, to registered receivers only.
 */
package com.belviren.client.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

public class WidgetManager {

    /**
     * Each provider gets the ids of the array that are its own, so neither draws its layout on the
     * other's widgets. With null, each provider refreshes all of its own instances.
     */
    public static void updateWidgets(Context context, int[] appWidgetIds, boolean safereaderEnabled) {
        SafeReaderWidget.updateWidgets(context, idsOf(context, SafeReaderWidget.class, appWidgetIds), safereaderEnabled);
        InCarWidget.updateWidgets(context, idsOf(context, InCarWidget.class, appWidgetIds), safereaderEnabled);
    }

    /**
     * Keeps, in their original order, the ids that the provider currently owns. For example, ids
     * {3, 7, 9} with own ids {7, 12} give {7}. Null passes through unchanged, so the provider
     * updates all of its instances.
     */
    private static int[] idsOf(Context context, Class<?> provider, int[] appWidgetIds) {
        if (appWidgetIds == null) {
            return null;
        }
        int[] own = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, provider));
        int[] result = new int[appWidgetIds.length];
        int n = 0;
        for (int id : appWidgetIds) {
            for (int ownId : own) {
                if (id == ownId) {
                    result[n++] = id;
                    break;
                }
            }
        }
        // Trims the scratch array to the n matches; when nothing matches, the result is an empty
        // array.
        return Arrays.copyOf(result, n);
    }

    public static void updateAllWidgets(Context context, boolean safereaderEnabled) {
        updateWidgets(context, null, safereaderEnabled);
    }

    static void requestSafeReaderStatus(final Context context, final int[] appWidgetIds) {
        Intent updateIntent = new Intent("com.belviren.client.safereader.ACTION_UPDATE_WIDGETS");
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // FLAG_RECEIVER_REGISTERED_ONLY skips receivers declared in the manifest, so only
        // receivers already registered at run time get the request; setPackage keeps the broadcast
        // inside this app.
        updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        updateIntent.setPackage(context.getPackageName());
        context.sendBroadcast(updateIntent);
    }

}
