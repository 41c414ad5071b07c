/*
 * Builds the app.getInfo query, the simplest signed request in this group. It carries only the
 * call name, the app id, an authCode hashed from type, method, secret key and app id, and the log
 * parameters.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetAppInfoRequest extends ApiRequest {
  public GetAppInfoRequest() {
    super( "app", "getInfo" );
  }

  /**
   * The result depends only on the call name and configuration constants, so it is identical for
   * every instance under the same config.
   */
  @Override public String buildAuthCode() {
    String access =
        type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID;
    return (md5(access));
  }

  @Override public String getQuery() throws UnsupportedEncodingException {
    return String.format( "do=%s&authCode=%s&appId=%s%s",
        URLEncoder.encode(type + "." + method, "UTF-8"),
        URLEncoder.encode(buildAuthCode(), "UTF-8"),
        URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
        buildLogParams()
    );
  }

  /**
   * An unencoded form that omits the log parameters.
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
        + MiteRexSDKConfig.APP_ID;
  }
}
