/*
 * Builds the query for the account.changePassword call, which carries the session token together
 * with the old and new passwords. buildAuthCode joins type, method, secret key, app id and both
 * passwords with underscores and hashes the result with the inherited md5. getQuery sends that
 * hash alongside the same values, URL-encoded, followed by the log parameters.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChangePasswordRequest extends ApiRequest {

  private String token;
  private String password;
  private String newPassword;

  public ChangePasswordRequest(String token, String password, String newPassword) {
    super("account", "changePassword");
    this.token = token;
    this.password = password;
    this.newPassword = newPassword;
  }

  /**
   * The token is sent in the query but is not part of the signed string, which begins
   * "account_changePassword_" followed by the key, the app id and the two passwords.
   */
  @Override protected String buildAuthCode() {
    String access =
        type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID
            + "_" + password + "_" + newPassword;
    return (md5(access));
  }

  @Override public String getQuery() throws UnsupportedEncodingException {
    // Each value is URL-encoded as UTF-8, so a password containing "&" or "=" stays a single
    // parameter; the buildLogParams output is appended as returned, after the password.
    return String.format("do=%s&authCode=%s&appId=%s&newPassword=%s&token=%s&password=%s%s",

        URLEncoder.encode(type + "." + method, "UTF-8"),
        URLEncoder.encode(buildAuthCode(), "UTF-8"),
        URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
        URLEncoder.encode(newPassword, "UTF-8"),
        URLEncoder.encode(token, "UTF-8"),
        URLEncoder.encode(password, "UTF-8"),
        buildLogParams()
    );
  }

  /**
   * Unlike getQuery, this leaves every value unencoded and omits the log parameters.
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
        + "&newPassword="
        + newPassword
        + "&token="
        + token
        + "&password="
        + password;
  }
}
