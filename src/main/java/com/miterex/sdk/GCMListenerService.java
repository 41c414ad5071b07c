/*
 * Shows a notification for each push bundle delivered to this IntentService. onHandleIntent passes
 * the intent's extras to showBundleNotification. Bundles the Facebook notifications library can
 * present as cards go to that library. Any other bundle becomes a plain notification built from
 * its title and body fields, which opens the launcher activity.
 */
package com.miterex.sdk;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.facebook.notifications.NotificationsManager;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.MiscUtils;

public class GCMListenerService extends IntentService {
  public GCMListenerService() {
    super("SDKGCMListenerService");
  }

  public void showBundleNotification(Bundle bundle) {
    try {
      Context context = this.getApplicationContext();
      // Both branches load the launcher activity by its class name, and a failure there, or
      // anything else thrown, is only logged.
      if (NotificationsManager.canPresentCard(bundle)) {
        NotificationsManager.presentNotification(this, bundle, new Intent(getApplicationContext(), Class.forName(MiscUtils.getLauncherClassName(context))));
      } else {
        // The whole bundle travels as the push extra, so the launcher activity can read the
        // original payload when the notification is tapped.
        Intent launcherIntent = new Intent(context, Class.forName(MiscUtils.getLauncherClassName(context)))
                .setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
                .setAction(Intent.ACTION_VIEW)
                .putExtra("push", bundle);


        String title = bundle.getString("title");
        String message = bundle.getString("body");

        // A bundle missing either its title or its body posts nothing.
        if (MiscUtils.isNullOrEmpty(title)) {
          return;
        }

        if (MiscUtils.isNullOrEmpty(message)) {
          return;
        }


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(AppUtils.getAppIcon(context))
                .setContentTitle(title == null ? "" : title)
                .setContentText(message == null ? "" : message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(PendingIntent.getActivity(
                        context,
                        0,
                        launcherIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of the existing pending
        // intent, and the fixed id 123 replaces the previous notification, so only the latest push
        // is shown and opened.
        notificationManager.notify(123, notificationBuilder.build());
      }

    } catch (Exception ex) {
      Logger.debugMessage(ex.getMessage());
    }
  }

  @Override
  protected void onHandleIntent(@Nullable Intent intent) {
    Bundle bundle = intent.getExtras();
    if (bundle != null) {
      showBundleNotification(bundle);
    }
  }

  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
  }
}
