package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PhoneRegisterRequest extends ApiRequest {

	private String token;
	private String phone;
	private String countryCode;

	public PhoneRegisterRequest(String token, String phone, String countryCode) {
		super("phoneBill", "register");
		this.token = token;
		this.phone = phone;
		this.countryCode = countryCode;
	}

	@Override
	protected String buildAuthCode() {
		return md5(type + "_" + method +
				"_" + MiteRexSDKConfig.SECRET_KEY +
				"_" + MiteRexSDKConfig.APP_ID +
				"_" + phone + "_" + countryCode);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		return String.format("do=%s&authCode=%s&appId=%s&token=%s&phone=%s&type=%s%s",
				URLEncoder.encode(type + "." + method, "UTF-8"),
				URLEncoder.encode(buildAuthCode(), "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
				URLEncoder.encode(token, "UTF-8"),
				URLEncoder.encode(phone, "UTF-8"),
				URLEncoder.encode(countryCode, "UTF-8"),
				buildLogParams());
	}
}
