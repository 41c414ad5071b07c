/*
 * Lazily created, process-wide holder of a Context that looks up string resources by id, either
 * plain or formatted with String.format arguments. initialize must run before getString or
 * formatString, because both call through the stored context.
 */
package com.miterex.sdk.internal.data;

import android.content.Context;

public class ResourceProvider {
    private Context appContext;

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ResourceProvider instance;

    ResourceProvider() {
    }

    public static ResourceProvider getInstance() {
        if (instance == null) {
            synchronized (ResourceProvider.class) {
                if (instance == null) {
                    instance = new ResourceProvider();
                }
            }
        }
        return instance;
    }

    public String formatString(int id, Object... args) {
        return String.format(appContext.getString(id), args);
    }

    public String getString(int id) {
        return appContext.getString(id);
    }

    public void initialize(Context context) {
        appContext = context;
    }
}
