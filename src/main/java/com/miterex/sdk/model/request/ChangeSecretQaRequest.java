/*
 * Builds the account.changeSecretQA query, which replaces the two secret questions and answers of
 * the account identified by the session token. The constructor stores the token and both
 * question-answer pairs. buildAuthCode signs the four question and answer values but not the
 * token. getQuery sends all five values URL-encoded, together with the signature and the log
 * parameters.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChangeSecretQaRequest extends ApiRequest {

  private String token;
  private String firstQuestionId;
  private String firstAnswer;
  private String secondQuestionId;
  private String secondAnswer;

  public ChangeSecretQaRequest(String token, String firstQuestionId, String firstAnswer,
      String secondQuestionId, String secondAnswer, boolean isSecretQaRecover) {
    super("account", "changeSecretQA");
    this.firstQuestionId = firstQuestionId;
    this.firstAnswer = firstAnswer;
    this.secondQuestionId = secondQuestionId;
    this.secondAnswer = secondAnswer;
    this.token = token;
  }

  /**
   * The signed order is fixed: type, method, secret key, app id, first id, first answer, second
   * id, second answer. Swapping the two pairs changes the hash.
   */
  @Override protected String buildAuthCode() {
    String access =
        type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID
            + "_" + firstQuestionId + "_" + firstAnswer + "_" + secondQuestionId + "_"
            + secondAnswer;
    return (md5(access));
  }

  @Override public String getQuery() throws UnsupportedEncodingException {
    // URLEncoder.encode throws NullPointerException on a null argument, so every field must be
    // set. In buildAuthCode, by contrast, a null would simply appear as the text "null".
    return String.format(
        "do=%s&authCode=%s&appId=%s&token=%s&firstQuestionId=%s&firstAnswer=%s&secondQuestionId=%s&secondAnswer=%s%s",

        URLEncoder.encode(type + "." + method, "UTF-8"),
        URLEncoder.encode(buildAuthCode(), "UTF-8"),
        URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
        URLEncoder.encode(token, "UTF-8"),
        URLEncoder.encode(firstQuestionId, "UTF-8"),
        URLEncoder.encode(firstAnswer, "UTF-8"),
        URLEncoder.encode(secondQuestionId, "UTF-8"),
        URLEncoder.encode(secondAnswer, "UTF-8"),
        buildLogParams());
  }
}
