/*
 * Builds a log.track query reporting OS type, OS version, screen size and language for the app id,
 * with no authCode and no buildLogParams suffix.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** 跟踪或统计请求
 */
public class LogTrackRequest extends ApiRequest {
	private String osType;
	private String osVersion;
	private String screenSize;
	private String language;

	public LogTrackRequest(String osType, String osVersion, String screenSize,
			String language) {
		super("log", "track");
		this.osType = osType;
		this.osVersion = osVersion;
		this.screenSize = screenSize;
		this.language = language;
	}

	@Override
	protected String buildAuthCode() {
		return "";
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		// Each value passes through URLEncoder, so a null argument throws here; the trailing
		// type=get is a fixed literal.
		return String.format("do=%s&appId=%s&osType=%s&osVersion=%s&screenSize" +
				"=%s&language=%s&type=get",
				URLEncoder.encode(type + '.' + method, "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
				URLEncoder.encode(osType, "UTF-8"),
				URLEncoder.encode(osVersion, "UTF-8"),
				URLEncoder.encode(screenSize, "UTF-8"),
				URLEncoder.encode(language, "UTF-8"));
	}
}
