/*
 * Holds an optional type value and renders it as a "type=...&" query fragment, or as nothing when
 * the value is null or empty.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.utils.MiscUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TypeFilter {
  private String type;

  private String buildTypeQuery() throws UnsupportedEncodingException {
    if (MiscUtils.isNullOrEmpty(type)) {
      return "";
    }
    // The trailing "&" lets a caller append the next parameter directly; for example, "bonus"
    // gives "type=bonus&".
    return String.format("type=%s", URLEncoder.encode(type, "UTF-8")) + "&";
  }

  public String getQuery() throws UnsupportedEncodingException {
    return buildTypeQuery();
  }

  public void setType(String type) {
    this.type = type;
  }
}
