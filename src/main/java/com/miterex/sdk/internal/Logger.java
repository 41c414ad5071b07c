/*
 * Writes logcat lines only while debug is enabled on the SDK singleton. debug and error prefix
 * each payload with the thread name and the sender's class name, for example "main | HttpClient |
 * Response:...".
 */
package com.miterex.sdk.internal;

import android.util.Log;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.utils.MiscUtils;

public class Logger {

    /**
     * The sender must be non-null when debug is on, since its class name is read.
     */
    public static void debug(Object sender, String payload) {
        if(MiteRexSDK.getInstance().isEnableDebug())
            Log.d("AndroidSDK", String.format("%s | %s | %s", Thread.currentThread().getName(), sender.getClass().getSimpleName(), payload));
                                                                                      
    }

    public static void error(Object sender, String payload) {

        if(MiteRexSDK.getInstance().isEnableDebug())
            Log.e("AndroidSDK", String.format("%s | %s | %s", Thread.currentThread().getName(), sender.getClass().getSimpleName(), payload));
    }


    /**
     * Null or empty messages are skipped, and no thread or sender prefix is added.
     */
    public static void debugMessage(String message) {
        if(MiteRexSDK.getInstance().isEnableDebug()) {
            if(!MiscUtils.isNullOrEmpty(message))
                Log.d("MiteRexSDKDebug.class", message);

        }
    }
}
