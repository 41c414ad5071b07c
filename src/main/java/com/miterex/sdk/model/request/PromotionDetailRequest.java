/*
 * Builds a promotion.detail query for one promotion and a user token.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** 数据请求-营销活动详情
 */
public class PromotionDetailRequest extends ApiRequest {
	private String token;
	private String promotionId;

	public PromotionDetailRequest(String token, String promotionId) {
		super("promotion", "detail");
		this.token = token;
		this.promotionId = promotionId;
	}

	@Override
	protected String buildAuthCode() {
		// The md5 input reads promotion_detail_ followed by the secret key, app id, promotion id
		// and token, each separated by an underscore.
		return md5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY
				+ "_" + MiteRexSDKConfig.APP_ID + "_" + promotionId + "_"
				+ token);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		// buildLogParams output is appended as is, after the encoded values.
		return String.format("do=%s&authCode=%s&appId=%s&token=%s&promotionId=%s%s",
				URLEncoder.encode(type + '.' + method, "UTF-8"),
				URLEncoder.encode(buildAuthCode(), "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
				URLEncoder.encode(token, "UTF-8"),
				URLEncoder.encode(promotionId, "UTF-8"),
				buildLogParams());
	}
}
