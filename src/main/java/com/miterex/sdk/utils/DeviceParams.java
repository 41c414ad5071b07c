/*
 * Builds device and app details as URL query fragments of the form name=value, with each value
 * URL-encoded in UTF-8. Most methods catch any exception, log it and return "", so a missing
 * service, a missing permission or a null value drops that fragment instead of failing. Some
 * fragments take their values from AppUtils. UTF-8 is a required charset, so the declared
 * UnsupportedEncodingException does not occur in practice.
 */
package com.miterex.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.uisdk.device.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeviceParams {

    public static String getHardwareParam() throws UnsupportedEncodingException {
        String hardwareParam = "";
        try {
            hardwareParam = String.format("hardware=%s",
                    URLEncoder.encode(Build.HARDWARE, "UTF-8"));
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
        return hardwareParam;
    }

    public static String getBoardParam() throws UnsupportedEncodingException {
        String boardParam = "";
        try {
            boardParam = String.format("board=%s",
                    URLEncoder.encode(Build.BOARD, "UTF-8"));
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
        return boardParam;
    }

    /**
     * A null id from DeviceUtils.getDeviceId makes URLEncoder.encode throw, which is caught and
     * yields "".
     */
    public static String getDeviceIdParam() throws UnsupportedEncodingException {
        String deviceIdParam = "";
        try {
            deviceIdParam = String.format("device=%s",
                    URLEncoder.encode(DeviceUtils.getDeviceId(), "UTF-8"));
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
        return deviceIdParam;
    }

    public static String getBrandParam() throws UnsupportedEncodingException {
        String brandParam = "";
        try {
            brandParam = String.format("brand=%s",
                    URLEncoder.encode(Build.BRAND, "UTF-8"));
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
        return brandParam;
    }

    /**
     * Skips the fragment when getTotalMemory returns empty text, and does not catch a
     * NumberFormatException from it. The space is encoded as +, so "3.7 GB" becomes ram=3.7+GB.
     */
    public static String getRamParam() throws UnsupportedEncodingException {
        String ramParam = "";
        String ram = AppUtils.getTotalMemory();
        if (!MiscUtils.isNullOrEmpty(ram)) {
            ramParam = String.format("ram=%s",
                    URLEncoder.encode(ram, "UTF-8"));
        }
        return ramParam;
    }

    /**
     * A missing telephony service or a null operator name ends in the catch and returns "".
     */
    public static String getNetworkProviderParam() throws UnsupportedEncodingException {
        String networkParam = "";
        try {
            TelephonyManager tm = (TelephonyManager)
                    MiteRexSdkApplication.getMiteRexAppContext()
                            .getSystemService(Context.TELEPHONY_SERVICE);

            networkParam = String.format("networkProvider=%s",
                    URLEncoder.encode(tm.getNetworkOperatorName(), "UTF-8"));
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }


        return networkParam;
    }

    /**
     * Sends the TelephonyManager phone-type constant as a number, for example phoneType=1 for
     * PHONE_TYPE_GSM.
     */
    public static String getPhoneTypeParam() throws UnsupportedEncodingException {
        String phoneTypeParam = "";
        try {
            TelephonyManager tm = (TelephonyManager)
                    MiteRexSdkApplication.getMiteRexAppContext()
                            .getSystemService(Context.TELEPHONY_SERVICE);

            phoneTypeParam = String.format("phoneType=%s",
                    URLEncoder.encode(String.valueOf(
                                    tm.getPhoneType()),
                            "UTF-8"));
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
        return phoneTypeParam;
    }

    /**
     * os.version is the Java system property holding the kernel version text.
     */
    public static String getKernelParam() throws UnsupportedEncodingException {
        String kernelParam = "";
        try {
            kernelParam = String.format("kernel=%s", URLEncoder.encode
                    (System.getProperty("os.version"), "UTF-8"));
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
        return kernelParam;
    }

    // Get the OpenGL version
    public static String getOpenGlParam()
            throws UnsupportedEncodingException {
        // getGlEsVersion gives the supported OpenGL ES version as text such as "3.0", producing
        // openGL=3.0.
        String openGLParam = "";
        try {
            ActivityManager activityManager
                    = (ActivityManager) MiteRexSdkApplication.getMiteRexAppContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ConfigurationInfo configurationInfo
                    = activityManager.getDeviceConfigurationInfo();
            openGLParam = String.format("openGL=%s",
                    URLEncoder.encode(configurationInfo.getGlEsVersion(),
                            "UTF-8"));
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
        return openGLParam;


    }

    /**
     * getDeviceSoftwareVersion may return null, which makes encode throw and yields "". A
     * SecurityException from a missing phone-state permission ends the same way.
     */
    public static String getSoftwareVersionParam() throws UnsupportedEncodingException {
        String softwareVersionParam = "";
        try {
            TelephonyManager tm = (TelephonyManager) MiteRexSdkApplication.getMiteRexAppContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String deviceSwVersion = tm.getDeviceSoftwareVersion();
            softwareVersionParam = String.format(
                    "softwareVersion=%s", URLEncoder.encode(deviceSwVersion, "UTF-8"));

        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
        return softwareVersionParam;
    }

    // Get Screen size
    public static String getScreenParam() throws UnsupportedEncodingException {
        String screenParam = "";
        try {
            DisplayMetrics dm = MiteRexSdkApplication.getMiteRexAppContext().getResources()
                    .getDisplayMetrics();
            // Divides pixels by the physical dpi on each axis to get inches, then takes the
            // diagonal. For example, 1080x1920 at xdpi = ydpi = 480 gives 2.25 and 4.0 inches and
            // a diagonal of about 4.59. The int/float division is done in float, so nothing is
            // truncated.
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            double diagonalInches = Math.sqrt(x + y);

            // Returns five pairs joined by &, unlike the single-pair methods; diagonal is the full
            // double text, not rounded.
            screenParam = String.format("diagonal=%s&width=%s&height=%s&density=%s&dpi=%s",
                    URLEncoder.encode(String.valueOf(diagonalInches), "UTF-8"),
                    URLEncoder.encode(String.valueOf(dm.widthPixels), "UTF-8"),
                    URLEncoder.encode(String.valueOf(dm.heightPixels), "UTF-8"),
                    URLEncoder.encode(String.valueOf(dm.density), "UTF-8"),
                    URLEncoder.encode(String.valueOf(dm.densityDpi), "UTF-8"));
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
        return screenParam;

    }

    /**
     * Build.CPU_ABI is the device's primary ABI name.
     */
    public static String getCpuParam() throws UnsupportedEncodingException {
        String cpuParam = "";
        try {
            cpuParam = String.format("cpu=%s",
                    URLEncoder.encode(Build.CPU_ABI, "UTF-8"));
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
        return cpuParam;

    }

    /**
     * A constant fragment, always SDKVersion=3.
     */
    public static String getSdkVersionParam()
            throws UnsupportedEncodingException {
        return String.format("SDKVersion=%s",
                URLEncoder.encode("3",
                        "UTF-8"));
    }

    /**
     * AppUtils.getVersionName returns "unknown" when its lookup fails, so a failed lookup gives
     * GameVersion=unknown rather than "".
     */
    public static String getGameVersionParam()
            throws UnsupportedEncodingException {
        String gameVersionParam = "";
        String gameVersion = AppUtils.getVersionName();
        if (!MiscUtils.isNullOrEmpty(gameVersion)) {
            gameVersionParam = String.format("GameVersion=%s",
                    URLEncoder.encode(gameVersion, "UTF-8"));
        }
        return gameVersionParam;
    }

    /**
     * There is no catch here: getChannel gives either the fixed channel or falls back to "in_app",
     * so encode receives a value.
     */
    public static String getChannelParam() throws UnsupportedEncodingException {
        String channelParam = "";
        channelParam = String.format("channel=%s",
                URLEncoder.encode(AppUtils.getChannel(), "UTF-8"));
        return channelParam;
    }

    /**
     * The value is a constant, so no encoding is needed.
     */
    public static String getOsTypeParam() {
        String osParam = "";
        osParam = String.format("osType=%s",
                "Android");
        return osParam;
    }

    /**
     * Prefixes the release with "Android" and encodes the space, so release 10 gives
     * osVersion=Android+10.
     */
    public static String getOsVersionParam() throws UnsupportedEncodingException {
        String osVersionParam = "";
        try {
            osVersionParam = String.format("osVersion=%s",
                    URLEncoder.encode("Android " + Build.VERSION.RELEASE, "UTF-8"));
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
        return osVersionParam;
    }

    /**
     * getDeviceId needs the phone-state permission; a SecurityException or a null id is caught and
     * yields "".
     */
    public static String getImeiParam() throws UnsupportedEncodingException {
        String imeiParam = "";
        try {
            TelephonyManager tm = (TelephonyManager)
                    MiteRexSdkApplication.getMiteRexAppContext()
                            .getSystemService(Context.TELEPHONY_SERVICE);

            imeiParam = String.format("IMEI=%s",
                    URLEncoder.encode(tm.getDeviceId(), "UTF-8"));
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
        return imeiParam;
    }

    /**
     * Strips the colons from the Wi-Fi MAC before encoding, so colon-separated hex pairs become
     * one run of hex digits. A null MAC or any exception yields "".
     */
    public static String getMacAddressParam() throws UnsupportedEncodingException {
        String macAddress = "";
        try {
            WifiManager wifiMan = (WifiManager) MiteRexSdkApplication
                    .getMiteRexAppContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            macAddress = wifiInf.getMacAddress();
            if (macAddress != null) {
                macAddress = macAddress.replace(":", "");
                macAddress = String.format("MACAddress=%s"
                        , URLEncoder.encode(macAddress, "UTF-8"));
            } else {
                macAddress = "";
            }
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
        return macAddress;
    }

    /**
     * Named without the Param suffix, but returns the manufacturer=... fragment like the other
     * methods.
     */
    public static String getManufacturer() throws UnsupportedEncodingException {
        String manufactureParam = "";
        try {
            manufactureParam = String.format("manufacturer=%s", URLEncoder.encode(Build
                    .MANUFACTURER, "UTF-8"));
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }

        return manufactureParam;
    }

    /**
     * Returns the model=... fragment built from Build.MODEL.
     */
    public static String getModel() throws UnsupportedEncodingException {
        String modelParam = "";
        try {
            modelParam = String.format("model=%s",
                    URLEncoder.encode(Build.MODEL, "UTF-8"));
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
        return modelParam;

    }

    /**
     * Returns the gamePackageName=... fragment, not the raw name that AppUtils.getPackageName
     * gives; it is empty when that name is null or empty.
     */
    public static String getPackageName() throws UnsupportedEncodingException {
        String packageNameParam = "";
        String packageName = AppUtils.getPackageName();
        if (!MiscUtils.isNullOrEmpty(packageName)) {
            packageNameParam = String.format("gamePackageName=%s",
                    URLEncoder.encode(packageName, "UTF-8"));
        }
        return packageNameParam;
    }
}
