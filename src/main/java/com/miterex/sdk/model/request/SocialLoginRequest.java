/*
 * Builds the login.social query from an external access token. The social type is fixed in the
 * constructor, so every instance signs and sends the same type. The signature covers the
 * configured device id and that type but not the access token.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SocialLoginRequest extends ApiRequest {

	private String accessToken;
	private String socialType;

	public SocialLoginRequest(String accessToken) {
		super("login", "social");
		this.accessToken = accessToken;
		// The only value the type can take, since no setter or constructor argument changes it.
		this.socialType = "Facebook";
	}

	@Override
	protected String buildAuthCode() {
		// Two calls return the same authCode only while the configured device id stays the same.
		return md5(type + "_" + method +
				"_" + MiteRexSDKConfig.SECRET_KEY +
				"_" + MiteRexSDKConfig.APP_ID +
				"_" + MiteRexSDKConfig.getDeviceID() +
				"_" + socialType);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		// accessToken is URL-encoded and sent, but left out of the signature above.
		return String.format("do=%s&authCode=%s&appId=%s&deviceId=%s&accessToken=%s&type=%s&getPromotionInfo=1%s",
				URLEncoder.encode(type + "." + method, "UTF-8"),
				URLEncoder.encode(buildAuthCode(), "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.getDeviceID(), "UTF-8"),
				URLEncoder.encode(accessToken, "UTF-8"),
				URLEncoder.encode(socialType, "UTF-8"), buildLogParams());
	}

	@Override
	public String toString() {
		// Unencoded form, including the access token in plain text.
		return MiteRexSDKConfig.MITEREX_DOMAIN +
				"?do=" + type + "." + method +
				"&authCode=" + buildAuthCode() +
				"&appId=" + MiteRexSDKConfig.APP_ID +
				"&deviceId=" + MiteRexSDKConfig.getDeviceID() +
				"&accessToken=" + accessToken +
				"&type=" + socialType;
	}
}
