/*
 * Builds the signed, URL-encoded query strings that the SDK's request classes send to the backend.
 * Each subclass passes a type and a method to the constructor and implements buildAuthCode and
 * getQuery. getQuery usually starts with "do=type.method", an authCode made by md5 over
 * underscore-joined fields, and the app id, then appends request fields and ends with
 * buildLogParams. buildLogParams adds the language and a JSON blob of device and install details.
 * getDomain supplies the host that goes with the query.
 */
package com.miterex.sdk.model.request;

import android.os.Build;
import android.provider.Settings;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.internal.ProductFlavors;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.MiscUtils;
import com.miterex.sdk.utils.PrefsUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest {

	/**
	 * Combined as "type.method" for the do parameter, and as "type_method" at the head of every
	 * signing string.
	 */
	protected String type;
	protected String method;

	public ApiRequest(String type, String method) {
		this.type = type;
		this.method = method;
	}

	/**
	 * Implementations return md5 of "type_method_SECRET_KEY_APP_ID" followed by their own
	 * underscore-joined fields.
	 */
	protected abstract String buildAuthCode();

	public abstract String getQuery() throws UnsupportedEncodingException;

	/**
	 * Returns "" if building the JSON throws, so the log parameter is then sent empty.
	 */
	protected String buildLogJson() {
		String log = "";
		try {
			JSONObject json = new JSONObject();
			json.put("OSType", "Android");
			json.put("OSVersion", Build.VERSION.RELEASE);
			json.put("channel", AppUtils.getChannel());
			json.put("GameVersion", AppUtils.getVersionCode());
			json.put("utmMedium", AppUtils.getInstallUserSource());
			json.put("utmCampaign", AppUtils.getInstallCampaign());
			json.put("uniqueDevice", Settings.Secure.getString(MiteRexSdkApplication.getMiteRexAppContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID));
			log = json.toString();
		} catch (JSONException e) {
			Logger.error(this, "Could not log param error:" + e.getMessage());
		}
		return log;
	}

	protected String buildLogParams() {
		String paramLogs = "";
		try {
			// Stored "my_MM", or no stored value at all, is shortened to "my". "en" stays "en",
			// and any other id is sent unchanged.
			String languageId = PrefsUtils.getString(MiteRexSdkApplication.getMiteRexAppContext(), "language_id", "my_MM");
			if (languageId.equals("my_MM")) languageId = "my";
			else if (languageId.equals("en")) languageId = "en";
			// Debug mode always sends "en", whatever the stored language.
			String locale = MiteRexSDK.getInstance().isEnableDebug() ? "en" : languageId;
			// Starts with '&' so it can be appended straight after the last field, e.g.
			// "&language=my&log=%7B%22OSType%22...".
			paramLogs = String.format("&language=%s&log=%s",
					URLEncoder.encode(locale, "UTF-8"),
					URLEncoder.encode(buildLogJson(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// On failure an empty string is returned, so the query carries neither language nor
			// log.
			Logger.error(this, "Could not encode log param with exception:" + e.getMessage());
			e.printStackTrace();
		}

		return paramLogs;
	}

	public String getDomain() {
		// A null or empty configured domain falls back to the production flavor's URL.
		if (MiscUtils.isNullOrEmpty(MiteRexSDKConfig.MITEREX_DOMAIN)) {
			return ProductFlavors.PRODUCTION.getUrl();
		} else {
			return MiteRexSDKConfig.MITEREX_DOMAIN;
		}
	}

	protected String md5(String content) {
		Logger.debug(this, "getMD5 from request " + type + "." + method);
		return md5Hex(content);
	}

	/**
	 * Returns 32 lowercase hex digits, two per digest byte with the high nibble first. Returns
	 * null if MD5 is unavailable. getBytes uses the platform default charset.
	 */
	private String md5Hex(String target) {
		String result = null;
		try {
			MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.reset();
			mDigest.update(target.getBytes());
			byte[] md5 = mDigest.digest();
			StringBuilder sb = new StringBuilder(md5.length << 1);
			for (int i = 0; i < md5.length; i++) {
				// The mask drops sign extension before the shift: byte -1 (0xff) gives 0xf0 >> 4 =
				// 15, which is 'f'.
				sb.append(Character.forDigit((md5[i] & 0xf0) >> 4, 16));
				sb.append(Character.forDigit(md5[i] & 0xf, 16));
			}
			result = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}
}
