/*
 * Builds the account.forgotPassword query, which recovers an account by user name and two
 * secret-question answers. The signed string joins type, method, secret key, app id, user name and
 * the four question and answer values, in that order. getQuery sends those same values
 * URL-encoded, with the resulting authCode and the log parameters.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ForgotPasswordRequest extends ApiRequest {

  private String userName;
  private boolean verifyFlag;
  private String firstQuestionId;
  private String firstAnswer;
  private String secondQuestionId;
  private String secondAnswer;

  public ForgotPasswordRequest(String userName, String firstQuestionId, String firstAnswer,
      String secondQuestionId, String secondAnswer, boolean verifyFlag) {
    super("account", "forgotPassword");
    this.firstQuestionId = firstQuestionId;
    this.firstAnswer = firstAnswer;
    this.secondQuestionId = secondQuestionId;
    this.secondAnswer = secondAnswer;
    this.userName = userName;
    this.verifyFlag = verifyFlag;
  }

  /**
   * For example, for user "a" the signed string starts "account_forgotPassword_", then the key and
   * app id, then "_a_", followed by the question ids and answers joined with underscores.
   */
  @Override protected String buildAuthCode() {
    String access =
        type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID
            + "_" + userName + "_" + firstQuestionId + "_" + firstAnswer + "_" + secondQuestionId
            + "_" + secondAnswer;
    return (md5(access));
  }

  @Override public String getQuery() throws UnsupportedEncodingException {
    // The secret key never appears in the query itself; only its hash, inside authCode, does. The
    // answers travel as URL-encoded text.
    return String.format(
        "do=%s&authCode=%s&appId=%s&userName=%s&firstQuestionId=%s&firstAnswer=%s&secondQuestionId=%s&secondAnswer=%s%s",

        URLEncoder.encode(type + "." + method, "UTF-8"),
        URLEncoder.encode(buildAuthCode(), "UTF-8"),
        URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
        URLEncoder.encode(userName, "UTF-8"),
        URLEncoder.encode(firstQuestionId, "UTF-8"),
        URLEncoder.encode(firstAnswer, "UTF-8"),
        URLEncoder.encode(secondQuestionId, "UTF-8"),
        URLEncoder.encode(secondAnswer, "UTF-8"),
        buildLogParams());
  }
}
