/*
 * Builds the payment.phoneBill query, which starts a phone-bill payment. Its private type field
 * hides the inherited one, so super.type supplies "payment" for the call name. Only the payment
 * kind is signed alongside the constants. Token, apiType, amount, server id and package id are
 * sent but not covered by the authCode.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PhoneBillPaymentRequest extends ApiRequest {

    private String apiType;
    private String token;
    private String amount;
    private String serverId;
    private String packageId;
    private String type;

    public PhoneBillPaymentRequest(String apiType, String token, String amount, String serverId, String packageId, String type) {
        super("payment", "phoneBill");
        this.apiType = apiType;
        this.token = token;
        this.amount = amount;
        this.serverId = serverId;
        this.packageId = packageId;
        this.type = type;
    }

    @Override
    protected String buildAuthCode() {
        // For example, kind "k" gives "payment_phoneBill_" + key + "_" + appId + "_k".
        String access = super.type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID + "_" + type;
        return md5(access);
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        // Unlike PayWithCardRequest, serverId and packageId are always sent here, so they must be
        // non-null. An empty value is sent as an empty parameter such as "serverId=&".
        return String.format("do=%s&authCode=%s&appId=%s&token=%s&apiType=%s&amount=%s&serverId=%s&packageId=%s&type=%s%s",
                URLEncoder.encode(super.type + "." + method, "UTF-8"),
                URLEncoder.encode(buildAuthCode(), "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                URLEncoder.encode(token, "UTF-8"),
                URLEncoder.encode(apiType, "UTF-8"),
                URLEncoder.encode(amount, "UTF-8"),
                URLEncoder.encode(serverId, "UTF-8"),
                URLEncoder.encode(packageId, "UTF-8"),
                URLEncoder.encode(type, "UTF-8"),
                buildLogParams()
        );
    }
}
