/*
 * Builds the message.detail query for one message within a category. The request signs the
 * category and message ids; the token is sent but not signed.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MessageDetailRequest extends ApiRequest {

	private String token;
	private String categoryId;
	private String messageId;

	public MessageDetailRequest(String token, String categoryId, String messageId) {
		super("message", "detail");
		this.token = token;
		this.categoryId = categoryId;
		this.messageId = messageId;
	}

	@Override
	protected String buildAuthCode() {
		// E.g. category "3" and message "17" end the signing string with "_3_17". All three fields
		// must be non-null for the encoding in getQuery.
		return md5(type + "_" + method +
				"_" + MiteRexSDKConfig.SECRET_KEY +
				"_" + MiteRexSDKConfig.APP_ID + "_" +
				categoryId + "_" + messageId);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		return String.format("do=%s&authCode=%s&appId=%s&categoryId=%s&messageId=%s&token=%s%s",
				URLEncoder.encode(type + "." + method, "UTF-8"),
				URLEncoder.encode(buildAuthCode(), "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
				URLEncoder.encode(categoryId, "UTF-8"),
				URLEncoder.encode(messageId, "UTF-8"),
				URLEncoder.encode(token, "UTF-8"), buildLogParams());
	}
}
