/*
 * Builds the login.mychat query for either an e-mail or a phone login, chosen by loginType. Both
 * forms sign the user name and password the same way and send the configured device id. Only the
 * phone form adds a ZIP code. loginType and the ZIP code stay outside the signature.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserLoginRequest extends ApiRequest {

	private String userName;
	private String password;
	private String zipCode;
	/**
	 * Compared only with 1 in getQuery.
	 */
	private int loginType;
	public UserLoginRequest(int loginType, String userName, String password, String zipCode) {
		super("login", "mychat");
		this.userName = userName;
		this.password = password;
		this.loginType = loginType;
		this.zipCode = zipCode;
	}

	@Override
	protected String buildAuthCode() {
		// Same signing shape as PasswordLoginRequest, so the e-mail and phone forms give identical
		// authCodes for the same credentials.
		return md5(type + "_" + method +
				"_" + MiteRexSDKConfig.SECRET_KEY +
				"_" + MiteRexSDKConfig.APP_ID +
				"_" + userName + "_" + password);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		// Login type 1 is e-mail; any other value logs in by phone.
		if (loginType == 1) {
			return String.format("do=%s&authCode=%s&appId=%s&deviceId=%s&userName=%s&password=%s&type=email&getPromotionInfo=1%s",
					URLEncoder.encode(type + "." + method, "UTF-8"),
					URLEncoder.encode(buildAuthCode(), "UTF-8"),
					URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
					URLEncoder.encode(MiteRexSDKConfig.getDeviceID(), "UTF-8"),
					URLEncoder.encode(userName, "UTF-8"),
					URLEncoder.encode(password, "UTF-8"), buildLogParams());
		} else {
			// zipCode is encoded only in this branch, so it must be non-null for phone logins and
			// is ignored for e-mail logins.
			return String.format("do=%s&authCode=%s&appId=%s&deviceId=%s&userName=%s&password=%s&ZIPCode=%s&type=phone&getPromotionInfo=1%s",
					URLEncoder.encode(type + "." + method, "UTF-8"),
					URLEncoder.encode(buildAuthCode(), "UTF-8"),
					URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
					URLEncoder.encode(MiteRexSDKConfig.getDeviceID(), "UTF-8"),
					URLEncoder.encode(userName, "UTF-8"),
					URLEncoder.encode(password, "UTF-8"),
					URLEncoder.encode(zipCode, "UTF-8"), buildLogParams());
		}
	}

	@Override
	public String toString() {
		// toString does not distinguish login types and never shows zipCode.
		return MiteRexSDKConfig.MITEREX_DOMAIN +
				"?do=" + type + "." + method +
				"&authCode=" + buildAuthCode() +
				"&appId=" + MiteRexSDKConfig.APP_ID +
				"&deviceId=" + MiteRexSDKConfig.getDeviceID() +
				"&userName=" + userName + "&password=" + password;
	}
}
