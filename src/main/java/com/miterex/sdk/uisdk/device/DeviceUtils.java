package com.miterex.sdk.uisdk.device;

import android.provider.Settings;

import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.internal.Logger;

public class DeviceUtils {
    /**
     * Returns the Android ID of the device, or an empty string if it cannot be read.
     */
    public static String getDeviceId(){
        String deviceId ="";
        try {
            deviceId = Settings.Secure.getString(MiteRexSdkApplication.getMiteRexAppContext().
                    getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception err){
            Logger.debugMessage(err.getMessage());
        }
        return deviceId;
    }
}
