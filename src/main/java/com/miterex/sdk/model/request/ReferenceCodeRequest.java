/*
 * Builds a promotion.referenceCode query for a user token. The md5 input is type, method, secret
 * key, app id and token joined by underscores, and getQuery adds the buildLogParams suffix after
 * the encoded values.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ReferenceCodeRequest extends ApiRequest {
	private String token;

	public ReferenceCodeRequest(String token) {
		super("promotion", "referenceCode");
		this.token = token;
	}

	@Override
	protected String buildAuthCode() {
		return md5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY
				+ "_" + MiteRexSDKConfig.APP_ID + "_" + token);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		return String.format("do=%s&authCode=%s&appId=%s&token=%s%s",
				URLEncoder.encode(type + '.' + method, "UTF-8"),
				URLEncoder.encode(buildAuthCode(), "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
				URLEncoder.encode(token, "UTF-8"),
				buildLogParams());
	}
}
