/*
 * Holds SDK-wide settings: the app id and secret key read from app metadata, and the server domain
 * chosen by setEnv. The static block runs when the class is first used: it loads both values, logs
 * an error for each one that is empty, and seeds a device uuid in the session store.
 */
package com.miterex.sdk.internal;

import android.util.Log;

import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.MiscUtils;

import java.util.UUID;

public class MiteRexSDKConfig {

    private static final String TAG = "MiteRexSDK";
    private static final String MITEREX_SDK_APP_ID_PROPERTY_NAME = "com.miterex.sdk.appId";
    private static final String MITEREX_SDK_SECCRET_PROPERTY_NAME = "com.miterex.sdk.secretKey";
    public static final String BUILD_VERSION = "3";

    public static String SECRET_KEY = "";
    public static String APP_ID = "";
    /**
     * Null until setEnv runs.
     */
    public static String MITEREX_DOMAIN;

    static {
        SECRET_KEY = AppUtils.getMetaDataString(MITEREX_SDK_SECCRET_PROPERTY_NAME);
        APP_ID = AppUtils.getMetaDataString(MITEREX_SDK_APP_ID_PROPERTY_NAME);

        if (MiscUtils.isNullOrEmpty(SECRET_KEY)) {
            Log.e(TAG, "secret key can not empty");
        }

        if (MiscUtils.isNullOrEmpty(APP_ID)) {
            Log.e(TAG, "app id key can not empty");
        }

        // Runs once per class load; a uuid already stored in the session is kept across launches.
        initDeviceID();
    }

    /**
     * Reads the session's device id, which is a separate getter from the uuid that initDeviceID
     * seeds.
     */
    public static String getDeviceID() {
        return SessionManager.getInstance().getDeviceID();
    }

    /**
     * The uuid is written to the session only when none is stored, so an existing one is never
     * replaced.
     */
    public static String initDeviceID() {
        String uuid = UUID.randomUUID().toString();
        if (MiscUtils.isNullOrEmpty(SessionManager.getInstance().getUuid())) {
            SessionManager.getInstance().setUuid(uuid);
        }
        SessionManager.getInstance().getUuid();
        return uuid;
    }

    /**
     * A null env selects production. Any value not listed below leaves MITEREX_DOMAIN unchanged.
     */
    public static void setEnv(ProductFlavors env) {
        if (env == null) {
            MITEREX_DOMAIN = ProductFlavors.PRODUCTION.getUrl();
            return;
        }

        if (env == ProductFlavors.PRODUCTION) {
            MITEREX_DOMAIN = ProductFlavors.PRODUCTION.getUrl();
        } else if (env == ProductFlavors.STAGING) {
            MITEREX_DOMAIN = ProductFlavors.STAGING.getUrl();
        }

        // This check is a separate if, but env can equal only one constant, so the outcome is the
        // same as an else-if.
        if (env == ProductFlavors.DEVELOPMENT) {
            MITEREX_DOMAIN = ProductFlavors.DEVELOPMENT.getUrl();
        }

    }
}
