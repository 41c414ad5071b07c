package com.miterex.sdk.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.miterex.sdk.MiteRexSDK;

import java.util.Locale;

public class LogoutUtils {

    /**
     * Sets lang ("en" or "my_MM") as the locale of the activity's, the application's and the SDK's
     * init activity's resources (the last one backs ResourceProvider), so SDK screens and messages
     * use it from now on.
     */
    public static void changeLanguage(Activity activity, String lang) {
        String[] parts = lang.split("_");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Activity initActivity = MiteRexSDK.getInstance().getInitActivity();
        Resources[] targets = {activity.getResources(), activity.getApplicationContext().getResources(),
                initActivity != null ? initActivity.getResources() : null};
        for (Resources res : targets) {
            if (res != null) {
                Configuration config = new Configuration(res.getConfiguration());
                config.setLocale(locale);
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
    }
}
