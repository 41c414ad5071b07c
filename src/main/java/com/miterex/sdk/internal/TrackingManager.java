/*
 * Sends device details and named events to the server as background work through
 * AppUtils.runAsync. trackDevice skips fixed-channel builds and some install sources, and reports
 * the device only until one report succeeds, which it records in the "track_request" preference.
 * The report gives the OS version, the screen size in dp and the colour depth. logEvent sends a
 * log request with the event name as its type on every call and ignores the reply.
 */
package com.miterex.sdk.internal;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.model.request.LogTrackRequest;
import com.miterex.sdk.model.request.SubmitLogRequest;
import com.miterex.sdk.model.request.TypeFilter;
import com.miterex.sdk.model.res.TrackRes;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.Callback;
import com.miterex.sdk.utils.MiscUtils;
import com.miterex.sdk.utils.PrefsUtils;

public class TrackingManager {
    private static TrackingManager instance = null;
    public static TrackingManager getInstance() {
        return instance == null?new TrackingManager():instance;
    }

    public void trackDevice() {

        if(AppUtils.isChannelFixed())
            return;

        AppUtils.runAsync(new Callback() {

            @Override
            public void call() {
                try {
                    // installs from these utm sources are not tracked
                    if (AppUtils.getInstallUtmSource() != 1111 && AppUtils.getInstallUtmSource() != 2222 && AppUtils.getInstallUtmSource() != 4444) {
                        // Once a successful report sets this flag, later calls send nothing.
                        boolean requested = PrefsUtils.getBoolean(MiteRexSdkApplication.getMiteRexAppContext(), "track_request", false);

                        if (!requested) {
                            WindowManager wm = (WindowManager) MiteRexSdkApplication.getMiteRexAppContext().getSystemService(Context.WINDOW_SERVICE);

                            Display display = wm.getDefaultDisplay();

                            PixelFormat info = new PixelFormat();

                            PixelFormat.getPixelFormatInfo(display.getPixelFormat(), info);

                            String mobileOSVer = Build.VERSION.RELEASE;

                            int screenWidth = 0;
                            int screenHeight = 0;

                            DisplayMetrics realDisplayMetrics = new DisplayMetrics();

                            // getRealMetrics gives the full display size but exists only from API
                            // 17, so older versions use the deprecated getWidth and getHeight.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                display.getRealMetrics(realDisplayMetrics);
                                screenWidth = realDisplayMetrics.widthPixels;
                                screenHeight = realDisplayMetrics.heightPixels;
                            }
                            else {
                                screenWidth = display.getWidth();
                                screenHeight = display.getHeight();
                            }

                            int wDp = (int)MiscUtils.pxToDp(screenWidth, MiteRexSdkApplication.getMiteRexAppContext());
                            int hDp = (int)MiscUtils.pxToDp(screenHeight, MiteRexSdkApplication.getMiteRexAppContext());

                            String resolution = "";

                            // The smaller side goes first so the string doesn't depend on
                            // orientation; for example, 1080x1920 px at density 3.0 gives
                            // "360x640" whether the device is held upright or sideways.
                            if (wDp > hDp) {
                                resolution = hDp + "x" + wDp;
                            } else {
                                resolution = wDp + "x" + hDp;
                            }

                            // Colour depth is appended, for example "360x640x32".
                            resolution += "x" + info.bitsPerPixel;

                            LogTrackRequest req = new LogTrackRequest("Android", mobileOSVer, resolution, MiteRexSDK.getInstance().getNativeLanguage());

                            TrackRes res = new TrackRes(HttpClient.getInstance().sendQuery(req));

                            // If the report fails or throws, the flag stays unset and a later
                            // trackDevice call tries again.
                            if (res.isSuccess()) {
                                Logger.debugMessage(res.getReturnMessage());
                                PrefsUtils.saveBoolean(MiteRexSdkApplication.getMiteRexAppContext(), "track_request", true);
                            }

                        }

                    }
                }
                catch(Exception e) {
                    // Any exception here is only logged in debug mode and is not passed on.
                    Logger.debugMessage(e.getMessage());
                }
            }
        });

    }

    public void logEvent(final String eventName) {
        AppUtils.runAsync(new Callback() {
            @Override
            public void call() {
                // Sent on every call with no check of the reply, so there is no retry and no
                // record of success.
                SubmitLogRequest req = new SubmitLogRequest();

                TypeFilter deviceInfo = new TypeFilter();

                deviceInfo.setType(eventName);

                req.setDeviceInfo(deviceInfo);

                HttpClient.getInstance().sendQuery(req);

            }
        });
    }
}
