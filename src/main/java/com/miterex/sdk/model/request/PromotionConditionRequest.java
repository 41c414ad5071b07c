/*
 * Builds a promotion.condition call for one promotion condition, passing a user token and an extra
 * string. buildAuthCode joins type, method, secret key, app id, promotionId, conditionId and token
 * with underscores before md5, and getQuery sends every value URL-encoded plus the buildLogParams
 * suffix.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PromotionConditionRequest extends ApiRequest {
	private String token;
	private String promotionId;
	private String conditionId;
	private String extra;

	public PromotionConditionRequest(String promotionId, String conditionId,
			String token, String extra) {
		super("promotion", "condition");
		this.promotionId = promotionId;
		this.conditionId = conditionId;
		this.token = token;
		this.extra = extra;
	}

	@Override
	protected String buildAuthCode() {
		// The md5 input covers promotionId, conditionId and token in that order; extra travels
		// only in the query.
		return md5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY
				+ "_" + MiteRexSDKConfig.APP_ID + "_" + promotionId + "_"
				+ conditionId + "_" + token);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		return String.format("do=%s&authCode=%s&appId=%s&token=%s&promotionId=%s&" +
				"conditionId=%s&extra=%s%s",
				URLEncoder.encode(type + '.' + method, "UTF-8"),
				URLEncoder.encode(buildAuthCode(), "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
				URLEncoder.encode(token, "UTF-8"),
				URLEncoder.encode(promotionId, "UTF-8"),
				URLEncoder.encode(conditionId, "UTF-8"),
				URLEncoder.encode(extra, "UTF-8"),
				buildLogParams());
	}
}
