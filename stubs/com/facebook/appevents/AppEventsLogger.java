// Stand-in for the Facebook SDK's app events (com.facebook.appevents.AppEventsLogger): reports nothing; the last
// logged push open's payload is kept in `pushOpened`.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    public static Bundle pushOpened;

    public static void activateApp(Application application) {
    }

    public static void setPushNotificationsRegistrationId(String registrationId) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPushNotificationOpen(Bundle payload, String action) {
        pushOpened = payload;
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
    }
}
