/*
 * Builds the phoneBill.register query, which links a phone number and its operator to the session
 * token. Phone and operator are signed, and the token is sent unsigned.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PhoneRegisterRequest extends ApiRequest {

	private String token;
	private String phone;
	private String operator;

	public PhoneRegisterRequest(String token, String phone, String operator) {
		super("phoneBill", "register");
		this.token = token;
		this.phone = phone;
		this.operator = operator;
	}

	@Override
	protected String buildAuthCode() {
		// operator is signed here and sent below under the parameter name "type".
		return md5(type + "_" + method +
				"_" + MiteRexSDKConfig.SECRET_KEY +
				"_" + MiteRexSDKConfig.APP_ID +
				"_" + phone + "_" + operator);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		// The "type" parameter carries operator, not the request's type field, which only appears
		// inside "do".
		return String.format("do=%s&authCode=%s&appId=%s&token=%s&phone=%s&type=%s%s",
				URLEncoder.encode(type + "." + method, "UTF-8"),
				URLEncoder.encode(buildAuthCode(), "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
				URLEncoder.encode(token, "UTF-8"),
				URLEncoder.encode(phone, "UTF-8"),
				URLEncoder.encode(operator, "UTF-8"),
				buildLogParams());
	}
}
