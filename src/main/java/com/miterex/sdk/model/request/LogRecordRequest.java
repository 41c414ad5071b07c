/*
 * Builds a log.record query carrying a caller-given log type, action and data string. No authCode
 * is sent and buildAuthCode returns an empty string; the device id comes from DeviceUtils rather
 * than the SDK config.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.uisdk.device.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LogRecordRequest extends ApiRequest {
	private String logType;
	private String logAction;
	private String logData;

	public LogRecordRequest(String type, String action, String data) {
		super("log", "record");
		this.logType = type;
		this.logAction = action;
		this.logData = data;
	}

	@Override
	protected String buildAuthCode() {
		return "";
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		// The do value uses the inherited type field, not the logType argument; data "a b" is sent
		// as data=a+b.
		return String.format("do=%s&type=%s&action=%s&appId=%s&deviceId=%s&data=%s",
				URLEncoder.encode(type + '.' + method, "UTF-8"),
				URLEncoder.encode(logType, "UTF-8"),
				URLEncoder.encode(logAction, "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
				URLEncoder.encode(DeviceUtils.getDeviceId(), "UTF-8"),
				URLEncoder.encode(logData, "UTF-8"));
	}

}
