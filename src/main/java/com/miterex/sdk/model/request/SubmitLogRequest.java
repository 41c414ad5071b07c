/*
 * Builds the log.submit query, which reports device details. getQuery writes the call name and app
 * id, then an optional type fragment, then a fixed sequence of DeviceParams results joined with
 * "&". No authCode or log parameters are included.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.utils.DeviceParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SubmitLogRequest extends ApiRequest {

  /**
   * Optional; when it is not set through setDeviceInfo before getQuery, no type parameter is
   * written.
   */
  private TypeFilter deviceInfo;

  public SubmitLogRequest() {
    super("log", "submit");
  }

  private String getDeviceInfoQuery() throws UnsupportedEncodingException {
    // TypeFilter.getQuery returns either "" or "type=...&", so its own trailing "&" separates it
    // from the OS type fragment that follows.
    return deviceInfo != null ? deviceInfo.getQuery() : "";
  }

  @Override protected String buildAuthCode() {
    // getQuery does not use this, so the empty result is never sent.
    return "";
  }

  public void setDeviceInfo(TypeFilter deviceInfo) {
    this.deviceInfo = deviceInfo;
  }

  @Override public String getQuery() throws UnsupportedEncodingException {
    // The DeviceParams results are concatenated as returned, with no further encoding here. The
    // "&" after appId, combined with the filter's trailing "&", gives for example
    // "appId=x&type=t&" just before the OS type fragment.
    return String.format("do=%s&appId=%s", URLEncoder.encode(type + "." + method, "UTF-8"),
        URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"))
        + "&"
        + getDeviceInfoQuery()
        + DeviceParams.getOsTypeParam()
        + "&"
        + DeviceParams.getOsVersionParam()
        + "&"
        + DeviceParams.getImeiParam()
        + "&"
        + DeviceParams.getMacAddressParam()
        + "&"
        + DeviceParams.getManufacturer()
        + "&"
        + DeviceParams.getModel()
        + "&"
        + DeviceParams.getHardwareParam()
        + "&"
        + DeviceParams.getBoardParam()
        + "&"
        + DeviceParams.getDeviceIdParam()
        + "&"
        + DeviceParams.getBrandParam()
        + "&"
        + DeviceParams.getRamParam()
        + "&"
        + DeviceParams.getNetworkProviderParam()
        + "&"
        + DeviceParams.getPhoneTypeParam()
        + "&"
        + DeviceParams.getKernelParam()
        + "&"
        + DeviceParams.getOpenGlParam()
        + "&"
        + DeviceParams.getSoftwareVersionParam()
        + "&"
        + DeviceParams.getScreenParam()
        + "&"
        + DeviceParams.getChannelParam()
        + "&"
        + DeviceParams.getPackageName()
        + "&"
        + DeviceParams.getGameVersionParam()
        + "&"
        + DeviceParams.getSdkVersionParam()
        + "&"
        + DeviceParams.getCpuParam();
  }
}
