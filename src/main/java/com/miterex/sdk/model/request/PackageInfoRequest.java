/*
 * Builds the payment.packageInfo query for one package id. It sends no token, and the package id
 * is the only request field in the signature.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PackageInfoRequest extends ApiRequest {

	/**
	 * Package-private, unlike the other requests' fields.
	 */
	String packageId;

	public PackageInfoRequest(String packageId) {
		super("payment", "packageInfo");
		this.packageId = packageId;
	}

	@Override
	public String buildAuthCode() {
		return md5(type + "_" + method +
				"_" + MiteRexSDKConfig.SECRET_KEY +
				"_" + MiteRexSDKConfig.APP_ID +
				"_" + packageId);
	}

	/**
	 * packageId must be non-null, since it is both concatenated into the signature and
	 * URL-encoded.
	 */
	@Override
	public String getQuery() throws UnsupportedEncodingException {
		return String.format("do=%s&authCode=%s&appId=%s&packageId=%s%s",
				URLEncoder.encode(type + "." + method, "UTF-8"),
				URLEncoder.encode(buildAuthCode(), "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
				URLEncoder.encode(packageId, "UTF-8"),
				buildLogParams());
	}

	@Override
	public String toString() {
		return MiteRexSDKConfig.MITEREX_DOMAIN +
				"?do=" + type + "." + method +
				"&authCode=" + buildAuthCode() +
				"&appId=" + MiteRexSDKConfig.APP_ID +
				"&packageId=" + packageId;
	}

}
