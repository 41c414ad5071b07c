/*
 * Builds a paged promotion.history query for a user token and a promotion id.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PromotionHistoryRequest extends ApiRequest {
	private String token;
	private String promotionId;
	private int page;
	private int limit;

	public PromotionHistoryRequest(String token, String promotionId, int page,
			int limit) {
		super("promotion", "history");
		this.token = token;
		this.page = page;
		this.limit = limit;
		this.promotionId = promotionId;
	}

	@Override
	protected String buildAuthCode() {
		// The md5 input uses only type, method, secret key and app id, so it is identical for all
		// history requests sharing that key and app id, whatever their token or page.
		return md5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY
				+ "_" + MiteRexSDKConfig.APP_ID);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		// page and limit go out as decimal text with no range check; page 2 and limit 20 give
		// &page=2&limit=20.
		return String.format("do=%s&authCode=%s&appId=%s&token=%s&promotionId=%s" +
				"&page=%s&limit=%s%s",
				URLEncoder.encode(type + '.' + method, "UTF-8"),
				URLEncoder.encode(buildAuthCode(), "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
				URLEncoder.encode(token, "UTF-8"),
				URLEncoder.encode(promotionId, "UTF-8"),
				URLEncoder.encode(String.valueOf(page), "UTF-8"),
				URLEncoder.encode(String.valueOf(limit), "UTF-8"),
				buildLogParams());
	}
}
