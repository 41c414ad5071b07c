/*
 * Builds the message.read query, which sends a message as JSON text together with the token and a
 * fixed getStatus=1. The signed string ends with the JSONObject's toString output, and getQuery
 * sends that same text URL-encoded.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ReadMessageRequest extends ApiRequest {

    private String token;
    private JSONObject messageBody;

    public ReadMessageRequest(String token, JSONObject messageBody) {
        super("message", "read");
        this.token = token;
        this.messageBody = messageBody;
    }

    @Override
    protected String buildAuthCode() {
        // String concatenation calls messageBody.toString(), so the signature covers the exact
        // JSON text that getQuery sends. A null messageBody would be signed as "null" but would
        // then fail in getQuery at messageBody.toString().
        String access = type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID + "_" + messageBody;
        return md5(access);
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        return String.format("do=%s&authCode=%s&appId=%s&token=%s&message=%s&getStatus=1%s",
                URLEncoder.encode(type + "." + method, "UTF-8"),
                URLEncoder.encode(buildAuthCode(), "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                URLEncoder.encode(token, "UTF-8"),
                URLEncoder.encode(messageBody.toString(), "UTF-8"),
                buildLogParams()
        );
    }
}
