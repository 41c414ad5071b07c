/*
 * Sets up process-wide services at app start: it stores itself in a static field that MiteRexSDK
 * uses as its context, initializes Firebase and keeps the analytics instance, and starts Facebook
 * again when an app id was saved earlier by initFacebookSDK.
 */
package com.miterex.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.miterex.sdk.utils.MiscUtils;
import com.miterex.sdk.utils.PrefsUtils;

public class MiteRexSdkApplication extends Application {

    /**
     * Bound to the main looper when the class loads, so posted work runs on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static MiteRexSdkApplication app;
    private FirebaseAnalytics firebaseAnalytics;

    public static Handler getHandler() {
        return handler;
    }

    public static MiteRexSdkApplication getMiteRexAppContext() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getMiteRexAppContext() works for everything initialized below.
        app = this;
        MiteRexSDK.getInstance().setDebug(false);
        // Obtain the FirebaseAnalytics instance.
        FirebaseApp.initializeApp(this);
        // MiteRexSDK.onResume reads this through getmFirebaseAnalytics to log app_open.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Facebook starts only for a non-empty saved id; passing false avoids writing the same id
        // again.
        String facebookAppId = PrefsUtils.getString(this, "facebook_app_id", null);
        if (!MiscUtils.isNullOrEmpty(facebookAppId)) {
            initFacebookSDK(facebookAppId, false);
        }
    }

    public FirebaseAnalytics getmFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    public void initFacebookSDK(String appId, boolean save) {
        // With save set, the id is stored so the next onCreate starts Facebook by itself.
        if (save) {
            PrefsUtils.saveString(this, "facebook_app_id", appId);
        }
        FacebookSdk.setApplicationId(appId);
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);
    }


}
