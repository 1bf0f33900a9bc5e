/*
 * Builds the reader's ongoing notification and posts it under one fixed id. While playing, the
 * notification shows the skip button and its tap goes to SafeReaderService with the skip action;
 * otherwise the skip button is hidden and a tap broadcasts the off action. updateNotification
 * reposts without a ticker and only while the reader is on.
 */
package com.belviren.client.safereader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.RemoteViews;

import com.belviren.client.R;

/**
 * Class which takes care of creating and updating the ongoing SafeReader notification. While an
 * item is playing, the notification allows the user to skip the currently playing item.
 */
class SafeReaderNotificationManager {

  // the id for the main notification
  final int mainNotificationId;

  // notification manager used to display notifications
  final NotificationManager nm;

  public SafeReaderNotificationManager(Context context, int mainNotificationId) {
    this.mainNotificationId = mainNotificationId;
    nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /**
   * Posts nothing while the reader is off, so a refresh cannot bring the notification back.
   */
  public void updateNotification(Context context, boolean isSafeReaderOn, boolean isSafeReaderPlaying) {
    if (isSafeReaderOn) {
      Notification notification = getNotification(context, isSafeReaderPlaying, false);
      nm.notify(mainNotificationId, notification);
    }
  }
  
  public Notification getNotification(Context context, boolean isSafeReaderPlaying, boolean showTicker) {
      String text = null;
      String tickerText = null;
      int icon = 0;
      PendingIntent contentIntent = null;
      Resources res = context.getResources();
      
      String title = res.getString(R.string.safereader_enabled);

      RemoteViews contentView = new RemoteViews(context.getPackageName(),
          R.layout.notification_safereader_on);

      if (isSafeReaderPlaying) {
        text = res.getString(R.string.safereader_notif_reading_title);
        tickerText = res.getString(R.string.safereader_notif_reading_ticker);
        icon = R.drawable.stat_safereader_sms;

        Intent onClickIntent = new Intent("com.belviren.client.safereader.ACTION_SKIP_CURRENT_ITEM");
        // An explicit component sends the skip intent straight to SafeReaderService; the off
        // intent has none and reaches any receiver registered for its action.
        onClickIntent.setComponent(new ComponentName(context, SafeReaderService.class));
        contentIntent = PendingIntent.getService(context, 0, onClickIntent, 0);
      } else {
        text = res.getString(R.string.safereader_notif_title);
        // In the idle state the ticker repeats the title.
        tickerText = title;
        icon = R.drawable.stat_safereader_on;

        Intent onClickIntent = new Intent("com.belviren.client.safereader.ACTION_SAFEREADER_OFF");
        contentIntent = PendingIntent.getBroadcast(context, 0, onClickIntent, 0);
      }

      contentView.setImageViewResource(R.id.icon, icon);
      contentView.setTextViewText(R.id.text, text);
      contentView.setTextViewText(R.id.title, title);
      // The skip button is shown only while an alert plays, so the skip action is only offered
      // then.
      contentView.setViewVisibility(R.id.btn_skip, 
          isSafeReaderPlaying ? View.VISIBLE : View.GONE);

      Notification notification = new Notification();
      notification.contentView = contentView;
      // Together these flags keep the notification from being swiped away or cleared.
      notification.flags |= Notification.FLAG_ONGOING_EVENT
          | Notification.FLAG_NO_CLEAR;
      notification.icon = icon;
      notification.contentIntent = contentIntent;
      
      // Ticker text is set only on request, so refreshes do not scroll it again.
      if (showTicker) {
        notification.tickerText = tickerText;
      }

      return notification;
    }

}
