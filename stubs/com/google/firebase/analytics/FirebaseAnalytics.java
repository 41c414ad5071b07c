// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): one instance per
// application; sends nothing and keeps each logged event (name and parameters) in loggedEvents.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final Context context;
    public final List<Pair<String, Bundle>> loggedEvents = Collections.synchronizedList(new ArrayList<Pair<String, Bundle>>());

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        // Replaces the instance, emptying loggedEvents, when the application context changes;
        // Firebase Analytics keeps one instance per process.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FirebaseAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(new Pair<>(name, params));
    }

    public static class Event {
        public static final String LOGIN = "login";
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
    }
}
