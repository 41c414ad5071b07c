/*
 * Builds the phoneBill.verify query, which confirms a phone-bill payment with a one-time code.
 * Both the phone-bill token and the OTP are signed after type, method, secret key and app id.
 * getQuery sends them URL-encoded with the authCode and the log parameters; no session token is
 * included.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class VerifyPhoneBillRequest extends ApiRequest {

  private String phoneBillToken;
  private String otp;

  public VerifyPhoneBillRequest(String phoneBillToken, String otp) {
    super("phoneBill", "verify");
    this.phoneBillToken = phoneBillToken;
    this.otp = otp;
  }

  @Override protected String buildAuthCode() {
    // For example, phone-bill token "t" and OTP "123" give "phoneBill_verify_" + key + "_" + appId
    // + "_t_123". Both values must be non-null for getQuery to encode them.
    String access =
        type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID
            + "_" + phoneBillToken + "_" + otp;
    return md5(access);
  }

  @Override public String getQuery() throws UnsupportedEncodingException {
    return String.format("do=%s&authCode=%s&appId=%s&phoneBillToken=%s&otp=%s%s",

        URLEncoder.encode(type + "." + method, "UTF-8"),
        URLEncoder.encode(buildAuthCode(), "UTF-8"),
        URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
        URLEncoder.encode(phoneBillToken, "UTF-8"),
        URLEncoder.encode(otp, "UTF-8"),
        buildLogParams()
    );
  }
}
