/*
 * Turns incoming Firebase Cloud Messaging messages into a system notification. onMessageReceived
 * takes the notification part of a message and passes its title and body to showNotification,
 * which builds a notification that opens the app's launcher activity when tapped.
 */
package com.miterex.sdk;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.MiscUtils;

public class FCMListenerService extends FirebaseMessagingService {


  /**
   * Returns without posting when no title can be found or the body is empty, and any exception,
   * such as a launcher class that cannot be loaded, is only logged.
   */
  private void showNotification(String title, String message) {
    try {
      Context context = this.getApplicationContext();

      // An empty title falls back to the app's name, so a message is dropped for its title only
      // when the app name is empty as well.
      if (MiscUtils.isNullOrEmpty(title)) {
        title = AppUtils.getAppName(context);
      }

      if (MiscUtils.isNullOrEmpty(title)) {
        return;
      }

      if (MiscUtils.isNullOrEmpty(message)) {
        return;
      }


      Intent launcherIntent = new Intent(context, Class.forName(MiscUtils.getLauncherClassName(context)))
              .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
              .setAction(Intent.ACTION_VIEW);

      Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
              .setSmallIcon(AppUtils.getAppIcon(context))
              .setContentTitle(title)
              .setContentText(message)
              .setAutoCancel(true)
              .setSound(defaultSoundUri)
              .setContentIntent(PendingIntent.getActivity(context, 0, launcherIntent, PendingIntent.FLAG_ONE_SHOT));

      NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      // The fixed id 456 makes each new message replace the previous notification from this
      // service instead of adding another.
      notificationManager.notify(456, notificationBuilder.build());
    } catch (Exception ex) {
      Logger.debugMessage(ex.getMessage());
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    if (remoteMessage == null) {
      return;
    }

    // Messages that carry only a data payload have no notification part and are ignored here.
    RemoteMessage.Notification notification = remoteMessage.getNotification();
    if (notification != null) {
      showNotification(notification.getTitle(), notification.getBody());
    }
  }
}
