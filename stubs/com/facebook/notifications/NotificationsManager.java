// Stand-in for Facebook's in-app notifications library (com.facebook.notifications.NotificationsManager): a push
// bundle is a card when it carries "fb_push_card"; presenting shows nothing and keeps the bundle in `presented`.
package com.facebook.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NotificationsManager {
    public static Bundle presented;

    public static boolean canPresentCard(Bundle notificationBundle) {
        return notificationBundle != null && notificationBundle.containsKey("fb_push_card");
    }

    public static void presentCardFromNotification(Activity activity) {
    }

    public static void presentNotification(Context context, Bundle notificationBundle, Intent viewIntent) {
        presented = notificationBundle;
    }
}
