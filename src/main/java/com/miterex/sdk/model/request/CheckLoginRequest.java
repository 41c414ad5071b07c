/*
 * Builds the login.check query, which checks a stored token for this app and device. Only the
 * token is signed, alongside type, method, secret key and app id. getQuery adds the device id,
 * infoType as getInfo, and fixed flags requesting app and promotion info.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CheckLoginRequest extends ApiRequest {

  private String token;
  private int infoType;

  public CheckLoginRequest(String token, int infoType) {
    super("login", "check");
    this.token = token;
    this.infoType = infoType;
  }

  /**
   * infoType and the device id are sent but not signed, so changing either one leaves the authCode
   * unchanged.
   */
  @Override protected String buildAuthCode() {
    String access =
        type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID
            + "_" + token;
    return (md5(access));
  }

  @Override public String getQuery() throws UnsupportedEncodingException {
    // infoType is formatted with %s and so appears as its decimal text; for example, 2 becomes
    // "getInfo=2". getAppInfo and getPromotionInfo are always 1.
    return String.format(
        "do=%s&authCode=%s&appId=%s&deviceId=%s&token=%s&getInfo=%s&getAppInfo=1&getPromotionInfo=1%s",

        URLEncoder.encode(type + "." + method, "UTF-8"),
        URLEncoder.encode(buildAuthCode(), "UTF-8"),
        URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
        URLEncoder.encode(MiteRexSDKConfig.getDeviceID(), "UTF-8"),
        URLEncoder.encode(token, "UTF-8"),
        infoType,
        buildLogParams()
    );
  }

  /**
   * A readable form without encoding, and without getAppInfo, getPromotionInfo or the log
   * parameters.
   */
  @Override public String toString() {
    return MiteRexSDKConfig.MITEREX_DOMAIN
        + "?do="
        + type
        + "."
        + method
        + "&authCode="
        + buildAuthCode()
        + "&appId="
        + MiteRexSDKConfig.APP_ID
        + "&deviceId="
        + MiteRexSDKConfig.getDeviceID()
        + "&token="
        + token
        + "&getInfo="
        + infoType;
  }
}
