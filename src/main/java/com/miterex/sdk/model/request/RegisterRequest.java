/*
 * Builds a register.submit call from a user name and password. buildAuthCode joins type, method,
 * secret key, app id, user name and password with underscores before md5; getQuery also sends the
 * device id from the SDK config and ends with the buildLogParams suffix.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegisterRequest extends ApiRequest {
	private String userName;
	private String password;

	public RegisterRequest(String name, String password) {
		super("register", "submit");
		this.userName = name;
		this.password = password;
	}

	@Override
	protected String buildAuthCode() {
		return md5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY
				+ "_" + MiteRexSDKConfig.APP_ID + "_" + userName + "_"
				+ password);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		// URLEncoder turns spaces into + and escapes &, so a name like "a&b" is sent as a%26b and
		// cannot split the query.
		return String.format("do=%s&authCode=%s&appId=%s&deviceId=%s&userName=%s&" +
				"password=%s%s",
				URLEncoder.encode(type + '.' + method, "UTF-8"),
				URLEncoder.encode(buildAuthCode(), "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.getDeviceID(), "UTF-8"),
				URLEncoder.encode(userName, "UTF-8"),
				URLEncoder.encode(password, "UTF-8"),
				buildLogParams());
	}

	/**
	 * Same fields as getQuery, but unencoded and without the log suffix.
	 */
	@Override
	public String toString() {
		return new StringBuilder()
				.append(MiteRexSDKConfig.MITEREX_DOMAIN)
				.append("?do=").append(type).append('.').append(method)
				.append("&authCode=").append(buildAuthCode())
				.append("&appId=").append(MiteRexSDKConfig.APP_ID)
				.append("&deviceId=").append(MiteRexSDKConfig.getDeviceID())
				.append("&userName=").append(userName)
				.append("&password=").append(password)
				.toString();
	}
}
