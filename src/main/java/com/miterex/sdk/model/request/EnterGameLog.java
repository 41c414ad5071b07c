/*
 * Builds the log.enterGame query, which reports that the current user entered the game with a
 * given character. Server id, channel and device id are captured once at construction from the SDK
 * instance, AppUtils and DeviceUtils. User id, app version, package name and OS release are read
 * each time getQuery runs. The request carries neither an authCode nor the log parameters.
 */
package com.miterex.sdk.model.request;

import android.os.Build;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.uisdk.device.DeviceUtils;
import com.miterex.sdk.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EnterGameLog extends ApiRequest {
    private String character;
    private String serverId;
    private String channel;
    private String deviceId;

    /**
     * Because the server id is captured here, a server change made after construction does not
     * show up in this request.
     */
    public EnterGameLog(String character) {
        super("log", "enterGame");
        this.character = character;
        this.serverId = MiteRexSDK.getInstance().getServerID();
        this.channel = AppUtils.getChannel();
        deviceId = DeviceUtils.getDeviceId();
    }

    @Override
    protected String buildAuthCode() {
        // getQuery never calls this, so the null result is never sent.
        return null;
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        // Every value passes through URLEncoder.encode, so a null user id, character, server id,
        // channel or device id throws NullPointerException here. osType is always "Android".
        return String.format("do=%s&appId=%s&userName=%s&character=%s&serverId=%s&channel=%s&deviceId=%s&SDKVersion=%s&GameVersion=%s&gamePackageName=%s&osType=%s&osVersion=%s",
                URLEncoder.encode(type + "." + method, "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                URLEncoder.encode(SessionManager.getInstance().getUserId(), "UTF-8"),
                URLEncoder.encode(character, "UTF-8"),
                URLEncoder.encode(serverId, "UTF-8"),
                URLEncoder.encode(channel, "UTF-8"),
                URLEncoder.encode(deviceId, "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.BUILD_VERSION, "UTF-8"), URLEncoder.encode(AppUtils.getVersionName(), "UTF-8"), URLEncoder.encode(AppUtils.getPackageName(), "UTF-8"), URLEncoder.encode("Android", "UTF-8"), URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
    }
}
