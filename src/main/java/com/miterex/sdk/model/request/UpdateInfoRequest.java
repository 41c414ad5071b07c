/*
 * Builds the account.updateInfo query, which changes profile fields or the channel of the account
 * identified by token. One constructor sets the profile fields; the other sets only the channel.
 * getQuery always sends call name, authCode, app id and token, then adds each optional field only
 * when it is non-null and non-empty. The authCode covers only constants, so none of the edited
 * values are signed.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.utils.MiscUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UpdateInfoRequest extends ApiRequest {

  private String token;
  private String channel;
  private String birthday;
  private String email;
  private String address;
  private String phone;
  private String name;
  private int gender =  -1;

  /**
   * Parameters are ordered token, birthday, name, email, address, phone, which differs from the
   * field order. Callers must pass birthday before name.
   */
  public UpdateInfoRequest(String token, String birthday, String name, String email, String address,
                           String phone) {
    super("account", "updateInfo");
    this.token = token;
    this.birthday = birthday;
    this.email = email;
    this.address = address;
    this.phone = phone;
    this.name = name;
  }
  /**
   * The profile fields stay null here, so getQuery leaves them all out and sends only the channel.
   */
  public UpdateInfoRequest(String token, String channel) {
    super("account", "updateInfo");
    this.token = token;
    this.channel = channel;
  }

  @Override protected String buildAuthCode() {
    String access =
        type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID;
    return (md5(access));
  }

  @Override public String getQuery() throws UnsupportedEncodingException {
    StringBuilder query = new StringBuilder();
    // The fixed part ends with "&" and each optional field adds its own trailing "&", so the text
    // before the log parameters always ends with "&".
    query.append(String.format("do=%s&authCode=%s&appId=%s&token=%s&",

        URLEncoder.encode(type + "." + method, "UTF-8"),
        URLEncoder.encode(buildAuthCode(), "UTF-8"),
        URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
        URLEncoder.encode(token, "UTF-8")
    ));

    // Optional fields are appended in a fixed order: name, birthday, email, address, phone,
    // channel. For example, with only email "e@x" set, the query contains "token=t&email=e%40x&".
    if (!MiscUtils.isNullOrEmpty(name)) {
      query.append(String.format("name=%s&", URLEncoder.encode(name, "UTF-8")));
    }
    if (!MiscUtils.isNullOrEmpty(birthday)) {
      query.append(String.format("birthday=%s&", URLEncoder.encode(birthday, "UTF-8")));
    }
    if (!MiscUtils.isNullOrEmpty(email)) {
      query.append(String.format("email=%s&", URLEncoder.encode(email, "UTF-8")));
    }
    if (!MiscUtils.isNullOrEmpty(address)) {
      query.append(String.format("address=%s&", URLEncoder.encode(address, "UTF-8")));
    }
    if (!MiscUtils.isNullOrEmpty(phone)) {
      query.append(String.format("phone=%s&", URLEncoder.encode(phone, "UTF-8")));
    }
    if (!MiscUtils.isNullOrEmpty(channel)) {
      query.append(String.format("channel=%s&", URLEncoder.encode(channel, "UTF-8")));
    }
    // Formatting with "%s" yields the same text as appending buildLogParams directly.
    query.append(String.format("%s", buildLogParams()));
    return query.toString();
  }

  /**
   * An unencoded form in which unset fields appear as "null".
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
        + "&token="
        + token
        + "&name="
        + name
        + "&birthday="
        + birthday
        + "&email="
        + email
        + "&address="
        + address
        + "&phone="
        + phone;
  }
}
