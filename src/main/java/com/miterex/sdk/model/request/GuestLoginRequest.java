/*
 * Builds the login.guest query. A returning guest is sent with the configured device id and its
 * guest token. The literal string "null" as token means a new guest: a device id is made from the
 * session UUID and the request's creation time, then saved to SessionManager. Because requestTime
 * is fixed in the constructor, every getDeviceId call on one instance uses the same time suffix.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.internal.data.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GuestLoginRequest extends ApiRequest {

	private String guestToken;
	/**
	 * Captured once so that the signed device id and the sent device id share the same suffix.
	 */
	private String requestTime;

	public GuestLoginRequest(String guestToken) {
		super("login", "guest");
		this.guestToken = guestToken;
		this.requestTime = Long.toString(System.currentTimeMillis());
	}

	// A guest token of "null" means a new guest: a device id is generated and stored for it.
	private String getDeviceId() {
		String deviceId;
		// guestToken is compared with the string "null", not the null reference, and must itself
		// be non-null.
		if (!guestToken.equals("null")) {
			deviceId = MiteRexSDKConfig.getDeviceID();
		} else {
			// E.g. UUID "u1" and requestTime "123" give device id "u1-123".
			deviceId = String.format("%s-%s", SessionManager.getInstance().getUuid(), requestTime);
			SessionManager.getInstance().setDeviceId("");
			SessionManager.getInstance().setDeviceId(deviceId);
			Logger.debugMessage(deviceId);
		}
		return deviceId;
	}

	@Override
	protected String buildAuthCode() {
		// The signature covers the device id, so getDeviceId runs here and again in getQuery,
		// storing the id in the session each time.
		return md5(type + "_" + method +
				"_" + MiteRexSDKConfig.SECRET_KEY +
				"_" + MiteRexSDKConfig.APP_ID + "_" + getDeviceId());
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		// The new-guest branch omits the guestToken parameter altogether.
		if (!guestToken.equals("null")) {
			return String.format("do=%s&authCode=%s&appId=%s&deviceId=%s&guestToken=%s&getPromotionInfo=1%s",
					URLEncoder.encode(type + "." + method, "UTF-8"),
					URLEncoder.encode(buildAuthCode(), "UTF-8"),
					URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
					URLEncoder.encode(getDeviceId(), "UTF-8"),
					URLEncoder.encode(guestToken, "UTF-8"), buildLogParams());
		} else {
			return String.format("do=%s&authCode=%s&appId=%s&deviceId=%s&getPromotionInfo=1%s",
					URLEncoder.encode(type + "." + method, "UTF-8"),
					URLEncoder.encode(buildAuthCode(), "UTF-8"),
					URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
					URLEncoder.encode(getDeviceId(), "UTF-8"), buildLogParams());
		}
	}

	@Override
	public String toString() {
		// Calling toString for a new guest also writes the device id to the session, through
		// getDeviceId.
		if (!guestToken.equals("null")) return MiteRexSDKConfig.MITEREX_DOMAIN +
				"?do=" + type + "." + method +
				"&authCode=" + buildAuthCode() +
				"&appId=" + MiteRexSDKConfig.APP_ID +
				"&deviceId=" + getDeviceId() +
				"&guestToken=" + guestToken;
		else {
			return MiteRexSDKConfig.MITEREX_DOMAIN +
					"?do=" + type + "." + method +
					"&authCode=" + buildAuthCode() +
					"&appId=" + MiteRexSDKConfig.APP_ID +
					"&deviceId=" + getDeviceId();
		}
	}
}
