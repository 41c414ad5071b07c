/*
 * Builds the login.logout query. The session token is both signed and sent, and the configured
 * device id is sent but not signed.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LogoutRequest extends ApiRequest {

	private String token;

	public LogoutRequest(String token) {
		super("login", "logout");
		this.token = token;
	}

	@Override
	protected String buildAuthCode() {
		// The signing string ends with the token, e.g. "login_logout_<secret>_<appId>_<token>".
		return md5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY +
				"_" + MiteRexSDKConfig.APP_ID + "_" + token);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		// The device id is read from config at call time, not held by the request.
		return String.format("do=%s&authCode=%s&appId=%s&deviceId=%s&token=%s%s",
				URLEncoder.encode(type + "." + method, "UTF-8"),
				URLEncoder.encode(buildAuthCode(), "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.getDeviceID(), "UTF-8"),
				URLEncoder.encode(token, "UTF-8"), buildLogParams());
	}

	@Override
	public String toString() {
		return MiteRexSDKConfig.MITEREX_DOMAIN +
				"?do=" + type + "." + method +
				"&authCode=" + buildAuthCode() +
				"&appId=" + MiteRexSDKConfig.APP_ID +
				"&deviceId=" + MiteRexSDKConfig.getDeviceID() +
				"&token=" + token;
	}
}
