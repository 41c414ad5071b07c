/*
 * Builds the login.miterex query from a user name and a password. Both values are signed and sent,
 * together with the configured device id and a fixed request for promotion info.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PasswordLoginRequest extends ApiRequest {

	private String userName;
	private String password;

	public PasswordLoginRequest(String userName, String password) {
		super("login", "miterex");
		this.userName = userName;
		this.password = password;
	}

	@Override
	protected String buildAuthCode() {
		// The signing string ends with "_userName_password", so an underscore inside either value
		// shifts the field boundaries.
		return md5(type + "_" + method +
				"_" + MiteRexSDKConfig.SECRET_KEY +
				"_" + MiteRexSDKConfig.APP_ID +
				"_" + userName + "_" + password);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		// getPromotionInfo is always 1 for this login.
		return String.format("do=%s&authCode=%s&appId=%s&deviceId=%s&userName=%s&password=%s&getPromotionInfo=1%s",
				URLEncoder.encode(type + "." + method, "UTF-8"),
				URLEncoder.encode(buildAuthCode(), "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.getDeviceID(), "UTF-8"),
				URLEncoder.encode(userName, "UTF-8"),
				URLEncoder.encode(password, "UTF-8"), buildLogParams());
	}

	@Override
	public String toString() {
		// Unencoded form that includes the password in plain text.
		return MiteRexSDKConfig.MITEREX_DOMAIN +
				"?do=" + type + "." + method +
				"&authCode=" + buildAuthCode() +
				"&appId=" + MiteRexSDKConfig.APP_ID +
				"&deviceId=" + MiteRexSDKConfig.getDeviceID() +
				"&userName=" + userName + "&password=" + password;
	}
}
