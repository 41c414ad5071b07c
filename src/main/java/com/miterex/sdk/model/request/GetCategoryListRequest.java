/*
 * Builds the message.category query, which requests the message category list for the session
 * identified by token. The authCode covers only type, method, secret key and app id, so the token
 * is sent unsigned. getList is fixed at 1.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetCategoryListRequest extends ApiRequest {

    private String token;

    public GetCategoryListRequest(String token) {
        super("message", "category");
        this.token = token;
    }

    @Override
    protected String buildAuthCode() {
        String access = type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID;
        return md5(access);
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        // The token must be non-null because URLEncoder.encode rejects null. The log parameters
        // follow "getList=1" directly.
        return String.format("do=%s&authCode=%s&appId=%s&token=%s&getList=1%s",
                URLEncoder.encode(type + "." + method, "UTF-8"),
                URLEncoder.encode(buildAuthCode(), "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                URLEncoder.encode(token, "UTF-8"),
                buildLogParams()
        );
    }

}
