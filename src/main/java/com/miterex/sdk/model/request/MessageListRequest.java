/*
 * Builds the message.getList query for one category, with a sort order and a page size. Only the
 * category id enters the signature.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MessageListRequest extends ApiRequest {

	private String categoryId;
	private String token;
	private String order;
	private int limit;

	public MessageListRequest(String token, String categoryId, String order, int limit) {
		super("message", "getList");
		this.categoryId = categoryId;
		this.token = token;
		this.order = order;
		this.limit = limit;
	}

	@Override
	protected String buildAuthCode() {
		// token, order and limit are sent outside the signature, so they affect the result without
		// changing authCode.
		return md5(type + "_" + method +
				"_" + MiteRexSDKConfig.SECRET_KEY +
				"_" + MiteRexSDKConfig.APP_ID +
				"_" + categoryId);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		// limit is sent as its decimal string, e.g. 20 gives "limit=20". No range check is applied
		// here.
		return String.format("do=%s&authCode=%s&appId=%s&token=%s&categoryId=%s&order=%s&limit=%s%s",
				URLEncoder.encode(type + "." + method, "UTF-8"),
				URLEncoder.encode(buildAuthCode(), "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
				URLEncoder.encode(token, "UTF-8"),
				URLEncoder.encode(categoryId, "UTF-8"),
				URLEncoder.encode(order, "UTF-8"),
				URLEncoder.encode(String.valueOf(limit), "UTF-8"),buildLogParams());
	}

}
