/*
 * Builds the payment.history query, which requests a paged list of payments of a given type. The
 * private type field hides the inherited one, so super.type names the call group. Type, page and
 * limit are signed; the token is sent but not signed.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PaymentHistoryRequest extends ApiRequest {

  private String type;
  private int page;
  private int limit;
  private String token;

  public PaymentHistoryRequest(String token, String type, int page, int limit) {
    super("payment", "history");
    this.type = type;
    this.page = page;
    this.limit = limit;
    this.token = token;
  }

  @Override protected String buildAuthCode() {
    String access =
        super.type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID
            + "_" + type + "_" + page + "_" + limit;
    return (md5(access));
  }

  @Override public String getQuery() throws UnsupportedEncodingException {
    // page and limit are converted with String.valueOf before encoding. No range check is made, so
    // zero or negative values are sent as written.
    return String.format("do=%s&authCode=%s&appId=%s&token=%s&type=%s&page=%s&limit=%s%s",

        URLEncoder.encode(super.type + "." + method, "UTF-8"),
        URLEncoder.encode(buildAuthCode(), "UTF-8"),
        URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
        URLEncoder.encode(token, "UTF-8"),
        URLEncoder.encode(type, "UTF-8"),
        URLEncoder.encode(String.valueOf(page), "UTF-8"),
        URLEncoder.encode(String.valueOf(limit), "UTF-8"),
        buildLogParams()
    );
  }
}
